/*
 * Describes one purchasable package by id, title, contact count, amount and details, all as
 * strings fixed in the constructor and read through getters.
 */
package model;

public class PackageItem {

    private String packageId;
    private String packageTitle;
    private String packageContacts;
    private String packageAmount;
    private String packageDetails;

    public PackageItem(String packageId, String packageTitle, String packageContacts, String packageAmount, String packageDetails) {
        this.packageId = packageId;
        this.packageTitle = packageTitle;
        this.packageContacts = packageContacts;
        this.packageAmount = packageAmount;
        this.packageDetails = packageDetails;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public String getPackageContacts() {
        return packageContacts;
    }

    /**
     * Amount and contact count are strings, not numbers; any arithmetic on them must parse them
     * first and handle text that is not numeric.
     */
    public String getPackageAmount() {
        return packageAmount;
    }

    public String getPackageDetails() {
        return packageDetails;
    }
}
