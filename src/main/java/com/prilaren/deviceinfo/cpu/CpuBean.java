package com.prilaren.deviceinfo.cpu;

/**
 * One row of a CPU table: the chip model, its vendor and its rank (lower is faster).
 */
public class CpuBean {
    public String model;
    public String brand;
    /**
     * -1 marks an unknown rank, such as a chip missing from the table.
     */
    public int rank = -1;

    public CpuBean() {
    }

    public CpuBean(String model, String brand, int rank) {
        this.model = model;
        this.brand = brand;
        this.rank = rank;
    }
}
