/*
 * Fixes the environment whose base URL RestClient uses to PROD.
 */
package unnamed;

import ly.persona.sdk.Environment;

final class EnvironmentConfig {
    static final Environment environment = Environment.PROD;
}
