package com.biz.dataManagement;

/**
 * A document exchanged between a customer and the business. id is the local row id and serverId
 * the server's record id. Dates are kept as the SQL date strings received; an empty receive or
 * send date means that step has not happened. local_path is the downloaded copy, empty when there
 * is none.
 */
public class PTDocumentObject {
    /**
     * Not Serializable, unlike most models in this package, so it cannot be written out by Java
     * serialization. id and serverId index different stores and must not be swapped.
     */
    private String id = "";
    private String serverId = "";
    private String url = "";
    private String uploaded_by = "";
    private String form_id = "";
    private String external_id = "";
    private String view = "";
    private String title = "";
    /**
     * Text like the other dates. Only send_date and receive_date use empty to mean that the step
     * has not happened.
     */
    private String create_date = "";
    private String send_date = "";
    private String receive_date = "";
    private String type = "";
    private String local_path = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUploaded_by() {
        return uploaded_by;
    }

    public void setUploaded_by(String uploaded_by) {
        this.uploaded_by = uploaded_by;
    }

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getSend_date() {
        return send_date;
    }

    public void setSend_date(String send_date) {
        this.send_date = send_date;
    }

    public String getReceive_date() {
        return receive_date;
    }

    public void setReceive_date(String receive_date) {
        this.receive_date = receive_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }
}
