/*
 * Holds one shipping address as plain mutable fields, each with a getter and setter that copy the
 * value through unchanged. Nothing here checks, trims or formats a value. Any mapping of state or
 * zipcode to checkout fields happens outside this class.
 */
package app.config;

/**
 * A shipping address. state is sent to checkout as the province, zipcode as the zip.
 */
public class Address {
    /**
     * The two name fields start as empty strings, so a freshly built address never yields null for
     * them.
     */
    public String firstName = "";
    public String lastName = "";
    /**
     * From here on every field starts as null until set, so code reading a new Address must allow
     * for a missing street, city, country, company, phone, state or zip.
     */
    public String address1;
    public String address2;
    public String city;
    public String country;
    public String company;
    public String phone;
    public String state;
    public String zipcode;

    public Address() {
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getState() {
        // Returns state exactly as stored; this class does no conversion to a province value.
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
