/*
 * Holds one RequestOptions instance, created once as an interface constant.
 */
package unnamed;

public interface AdDefaults {

    RequestOptions settings = RequestOptions.create();

}
