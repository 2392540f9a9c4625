/*
 * One special offer row; coin stays text, and id is the value removeOffer matches.
 */
package unnamed;

public class Offer {
    public String id, imageUrl, link, name, description, coin;

    public Offer(String id, String imageUrl, String link, String name, String description, String coin) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.link = link;
        this.name = name;
        this.description = description;
        this.coin = coin;
    }
}
