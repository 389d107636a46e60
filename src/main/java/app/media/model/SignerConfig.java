package app.media.model;

/**
 * Signer settings of one request: keys, region, service and the X-Date that every signed part
 * shares.
 */
public class SignerConfig {
    private String accessKey = "";
    private String secretKey = "";
    private String region = "";
    private String service = "";
    private String xDate = "";

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getXDate() {
        return xDate;
    }

    public void setXDate(String xDate) {
        this.xDate = xDate;
    }
}
