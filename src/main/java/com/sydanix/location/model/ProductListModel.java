/*
 * Wraps a server reply whose data lists purchasable products. Each product has an id, a name, a
 * numeric price and a duration string.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

import java.util.List;

public class ProductListModel extends BaseModel {
    private List<Product> data;

    public List<Product> getData() {
        return data;
    }

    public void setData(List<Product> data) {
        this.data = data;
    }

    public static class Product {
        private String id;
        private String name;
        /**
         * A plain number as it arrives in the JSON; no currency, rounding or formatting is applied
         * here.
         */
        private double price;
        /**
         * Kept as text; it is not parsed into a number or a unit.
         */
        private String duration; //会员时长

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }
}
