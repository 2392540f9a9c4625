/*
 * Immutable data about a rewarded campaign, with the reward amount as an int.
 */
package unnamed;

/**
 * What a rewarded campaign hands to the listener's onReward.
 */
public class CampaignInfo {
    public final String impressionId;
    public final String type;
    public final String rewardMethod;
    public final String adUnitType;
    public final int rewardAmount;

    /**
     * Package-private, so only code in this package creates instances.
     */
    CampaignInfo(String impressionId, String type, String rewardMethod, String adUnitType, int rewardAmount) {
        this.impressionId = impressionId;
        this.type = type;
        this.rewardMethod = rewardMethod;
        this.adUnitType = adUnitType;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        // Quotes the string fields, so a null shows as 'null'.
        return "CampaignInfo{impressionId='" + impressionId + "', type='" + type + "', rewardMethod='" + rewardMethod
                + "', adUnitType='" + adUnitType + "', rewardAmount=" + rewardAmount + '}';
    }
}
