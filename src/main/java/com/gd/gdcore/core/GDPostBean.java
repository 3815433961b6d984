package com.gd.gdcore.core;

import java.util.HashMap;

/**
 * One request of a GDAction: the address, the task id that routes the reply, the posted
 * parameters and the class that the reply is parsed into. The parsed reply is kept in obj.
 */
public class GDPostBean {

    private final String url;
    private final int taskId;
    private final HashMap<String, Object> params;
    private final Class<?> cls;
    private boolean showLoading = true;
    private Object obj;

    public GDPostBean(String url, int taskId, HashMap<String, Object> params, Class<?> cls) {
        this.url = url;
        this.taskId = taskId;
        this.params = params;
        this.cls = cls;
    }

    public String getUrl() {
        return url;
    }

    public int getTaskId() {
        return taskId;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public Class<?> getCls() {
        return cls;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
