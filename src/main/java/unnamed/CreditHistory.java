/*
 * One credit history row whose fields are all strings, including a date already formatted for
 * display.
 */
package unnamed;

public class CreditHistory {
    public String name, description, coin, date;

    public CreditHistory(String name, String description, String coin, String date) {
        this.name = name;
        this.description = description;
        this.coin = coin;
        this.date = date;
    }
}
