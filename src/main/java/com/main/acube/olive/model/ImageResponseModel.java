package com.main.acube.olive.model;

/**
 * Response of doUploadImage: the id under which the server keeps the uploaded image.
 */
public class ImageResponseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private Integer id;

        public Integer getId() {
            return id;
        }
    }
}
