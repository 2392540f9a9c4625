// Stand-in for Twitter's tweet model: its entities and extended entities.
package unnamed;

public class Tweet {
    public final TweetEntities entities;
    public final TweetEntities extendedEntities;

    public Tweet(TweetEntities entities, TweetEntities extendedEntities) {
        this.entities = entities;
        this.extendedEntities = extendedEntities;
    }
}
