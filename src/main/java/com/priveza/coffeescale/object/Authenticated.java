/*
 * Holds an access token and its token type as two public string fields.
 */
package com.priveza.coffeescale.object;

public class Authenticated {
    public String access_token;
    public String token_type;

}
