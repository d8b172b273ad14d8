/*
 * Declares runtime-visible annotations and the endpoint list for an HTTP client that reads them
 * through reflection. Each abstract method names a verb and URL through GET, POST, PUT or DELETE,
 * takes a ResultInterface to receive the outcome, and returns a Rest. Parameter annotations tag
 * the arguments: QUERY carries a name, the other markers carry none, and REPLACE arguments pair
 * with the "{}" slots in a URL, one argument per slot. The constants are interface fields, so they
 * are implicitly public, static and final.
 */
package branovio.lib.oracle.interfaces;

import branovio.lib.oracle.Rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;

public interface ApiAttributes
{

    /**
     * RUNTIME retention keeps these markers visible to reflection while the app runs; with a
     * shorter retention no runtime reader could see them. JSONHEADER is a bare method marker with
     * no value.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSONHEADER
    {

    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface GET
    {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface POST
    {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface PUT
    {
        String value();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface DELETE
    {
        String value();
    }

    /**
     * Parameter-level markers start here; among them only QUERY carries a value, the key name for
     * its argument.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERY
    {
        String value();
    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERYMAP
    {

    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface MULTIPART
    {

    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface FORM
    {

    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface REPLACE
    {

    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSON
    {

    }


    /**
     * Shared settings read from the interface itself; RETRIES is zero and CERTIFY is false for
     * every user of these constants.
     */
    String ROUTE = "http://";
    int RETRIES = 0;
    int TIMEOUT = 10000;
    int TIMEOUT_UPLOAD = 1000000;
    boolean CERTIFY = false;

    /**
     * The token call is a POST, yet its inputs are tagged QUERYMAP rather than FORM, JSON or
     * MULTIPART.
     */
    @POST("https://api.cedarmaps.com/v1/token")
    Rest getAccessToken(ResultInterface result, @QUERYMAP HashMap<String, String> map);

    /**
     * Two "{}" slots and two REPLACE arguments, listed in the same order: the search form, then
     * the token. reverseCedar below follows the same pattern with three slots and three arguments.
     */
    @GET("https://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{}.json?access_token={}")
    Rest searchCedar(ResultInterface onResult, @REPLACE String form, @REPLACE String token);

    @GET("https://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{},{}.json?access_token={}")
    Rest reverseCedar(ResultInterface onResult, @REPLACE String latitute, @REPLACE String longitude, @REPLACE String token);

    /**
     * The three Google endpoints put every parameter in one query map, so the caller fills in each
     * key the service expects.
     */
    @GET("https://maps.googleapis.com/maps/api/place/nearbysearch/json")
    Rest search(ResultInterface onResult, @QUERYMAP HashMap<String, String> map);

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Rest reverse(ResultInterface onResult, @QUERYMAP HashMap<String, String> map);

    @GET("https://maps.googleapis.com/maps/api/distancematrix/json")
    Rest calculate(ResultInterface onResult, @QUERYMAP HashMap<String, String> map);
}
