/*
 * Holds a service-point list response: code and message as Strings, plus service_list. Each entry
 * in service_list is a ServiceListBean carrying two ids, name, telephone, fax and address. The
 * outer class has getters only; the entries are mutable.
 */
package com.sytevio.sony_dpj_android.old;

import java.util.List;

/**
 * 服务网点列表 (getsalesservicelist, searchservice) 的返回
 */
public class ServiceNetwork {
    private String code;
    private String message;
    /**
     * Null until filled, so callers must check it before iterating.
     */
    private List<ServiceListBean> service_list;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ServiceListBean> getService_list() {
        return service_list;
    }

    /**
     * Static, so entries can be created without an outer ServiceNetwork instance.
     */
    public static class ServiceListBean {
        private String service_id;
        private String name;
        private String telephone;
        private String fax;
        private String address;
        /**
         * A second String id beside service_id; the code here doesn't relate the two.
         */
        private String id;

        public String getService_id() {
            return service_id;
        }

        public void setService_id(String service_id) {
            this.service_id = service_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getFax() {
            return fax;
        }

        public void setFax(String fax) {
            this.fax = fax;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
