package com.norletor.bindings.smartgraphictypes;

public class SizeD {
    public double width;
    public double height;

    public SizeD(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
