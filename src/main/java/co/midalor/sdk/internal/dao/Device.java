/*
 * Holds one DEVICE row as plain mutable fields, where null stands for an unset or NULL column;
 * DeviceDao fills it from cursor rows and writes the key back after an insert.
 */
package co.midalor.sdk.internal.dao;

/**
 * A device's SRP verifier and salt. Entity mapped to table DEVICE.
 */
public class Device {

    private Long id;
    private String verifier;
    private String salt;

    public Device() {
    }

    public Device(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order that DeviceDao.readEntity passes positionally.
     */
    public Device(Long id, String verifier, String salt) {
        this.id = id;
        this.verifier = verifier;
        this.salt = salt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVerifier() {
        return verifier;
    }

    public void setVerifier(String verifier) {
        this.verifier = verifier;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

}
