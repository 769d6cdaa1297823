/*
 * Plain data holder for a RESOURCES row: an id, the promotional image URL and one string holding
 * the sample image URLs, each read and set through its getter and setter by ResourcesDao.
 */
package co.midalor.sdk.internal.dao;

/**
 * An application's promotional image and its sample images (kept as one JSON array text). Entity
 * mapped to table RESOURCES.
 */
public class Resources {

    private Long id;
    private String promoImageUrl;
    /**
     * ResourcesDao stores this field in the SMAPLE_IMAGE_URLS column, and renaming the field does
     * not rename that column.
     */
    private String smapleImageUrls;

    public Resources() {
    }

    public Resources(Long id) {
        this.id = id;
    }

    public Resources(Long id, String promoImageUrl, String smapleImageUrls) {
        this.id = id;
        this.promoImageUrl = promoImageUrl;
        this.smapleImageUrls = smapleImageUrls;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPromoImageUrl() {
        return promoImageUrl;
    }

    public void setPromoImageUrl(String promoImageUrl) {
        this.promoImageUrl = promoImageUrl;
    }

    public String getSmapleImageUrls() {
        return smapleImageUrls;
    }

    public void setSmapleImageUrls(String smapleImageUrls) {
        this.smapleImageUrls = smapleImageUrls;
    }

}
