/*
 * Holds the ad reply: data has five fixed slots, image1 to image5, each a single address string
 * rather than a list, so a reader takes each getter in turn, and any slot the reply omits stays
 * null.
 */
package com.example.eightfacepayment.bean;

/**
 * mch_adData 返回：广告图片地址
 */
public class Banner {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String image1;
        private String image2;
        private String image3;
        private String image4;
        private String image5;

        public String getImage1() {
            return image1;
        }

        public String getImage2() {
            return image2;
        }

        public String getImage3() {
            return image3;
        }

        public String getImage4() {
            return image4;
        }

        public String getImage5() {
            return image5;
        }
    }
}
