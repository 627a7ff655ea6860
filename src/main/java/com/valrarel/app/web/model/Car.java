/*
 * Holds one car's id, model, plate number, customer name and VIN; the fields are private and have
 * getters only, with no setters or constructor.
 */
package com.valrarel.app.web.model;

public class Car {
    private int id;
    private String model;
    private String plate_num;
    private String cust_name;
    private String vin_num;

    public int getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getPlate_num() {
        return plate_num;
    }

    public String getCust_name() {
        return cust_name;
    }

    public String getVin_num() {
        return vin_num;
    }
}
