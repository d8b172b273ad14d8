/*
 * Declares the server's request endpoints as annotated interface methods, each a POST whose target
 * is the shared base address with a path appended. Every method takes a result callback first and,
 * where the endpoint needs a body, a model object marked @JSON or a map marked @MULTIPART, and
 * returns a Rest handle. The annotations and the Rest type come from the library that
 * ApiAttributes belongs to, which turns these declarations into calls.
 */
package branovio;

import branovio.lib.oracle.Rest;
import branovio.lib.oracle.interfaces.ApiAttributes;
import branovio.lib.oracle.interfaces.ResultClass;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Address;
import branovio.model.Auth;
import branovio.model.Chat;
import branovio.model.Doctor;
import branovio.model.Feed;
import branovio.model.Filter;
import branovio.model.Payment;
import branovio.model.Product;
import branovio.model.User;
import branovio.model.Video;

import java.util.HashMap;

public interface Api extends ApiAttributes {
    /**
     * This must stay a compile-time constant, because annotation values may only be constant
     * expressions. It ends in a slash, so every path below is written without a leading one.
     */
    public static final String API = "https://server.clinic.example/";
    /**
     * Ends at the open t= query key, so it forms a full page address only once a value is
     * appended.
     */
    public static final String BLOG = "https://panel.clinic.example/extra/post.html?t=";

    @POST(API + "address/create")
    Rest createAddress(ResultInterface result, @JSON Address address);

    @POST(API + "consult/create")
    Rest createConsult(ResultInterface result, @JSON Chat chat);

    @POST(API + "payment/create")
    Rest createPayment(ResultInterface result, @JSON Payment payment);

    @POST(API + "address/delete")
    Rest deleteAddress(ResultInterface result, @JSON Address address);

    /**
     * The method name and the path differ: this posts a Filter to the coach product-removal path.
     */
    @POST(API + "coaches/coach/deleteProduct")
    Rest deleteSuggested(ResultInterface result, @JSON Filter filter);

    @POST(API + "address/getList")
    Rest getAddresses(ResultInterface result, @JSON Filter filter);

    @POST(API + "banner/getList")
    Rest getBanners(ResultInterface result, @JSON Filter filter);

    @POST(API + "brand/getList")
    Rest getBrands(ResultInterface result, @JSON Filter filter);

    @POST(API + "productCategory/getList")
    Rest getCategories(ResultInterface result, @JSON Filter filter);

    /**
     * Posts a Doctor rather than a Filter, so the request body is the doctor model itself.
     */
    @POST(API + "doctor/getOne")
    Rest getCoach(ResultInterface result, @JSON Doctor coach);

    @POST(API + "doctorCategory/getList")
    Rest getCoachCategories(ResultInterface result, @JSON Filter filter);

    /**
     * Takes no body parameter, only the callback; getProfile and getSocials follow the same form.
     */
    @POST(API + "doctor/getProfile")
    Rest getCoachProfile(ResultInterface result);

    @POST(API + "doctor/getList")
    Rest getCoaches(ResultInterface result, @JSON Filter filter);

    @POST(API + "consult/getAll")
    Rest getConsults(ResultInterface result, @JSON Filter filter);

    @POST(API + "doctor/getMyPatients")
    Rest getCustomers(ResultInterface result, @JSON Filter filter);

    @POST(API + "blog/getFavorites")
    Rest getFavoriteFeeds(ResultInterface result, @JSON Filter filter);

    @POST(API + "media/getFavorites")
    Rest getFavoriteVideos(ResultInterface result, @JSON Filter filter);

    @POST(API + "product/getFavorites")
    Rest getFavorites(ResultInterface result, @JSON Filter filter);

    @POST(API + "blogCategory/getList")
    Rest getFeedCategories(ResultInterface result, @JSON Filter filter);

    @POST(API + "blog/getList")
    Rest getFeeds(ResultInterface result, @JSON Filter filter);

    @POST(API + "message/getAll")
    Rest getInbox(ResultInterface result, @JSON Filter filter);

    @POST(API + "setting/getInfo")
    Rest getInfo(ResultInterface result, @JSON Filter filter);

    @POST(API + "doctor/getMyDoctors")
    Rest getMyDoctors(ResultInterface result, @JSON Filter filter);

    /**
     * Despite the name, this reaches the package statistics path and sends a Doctor as its body.
     */
    @POST(API + "package/getStats")
    Rest getMyPackages(ResultInterface result, @JSON Doctor coach);

    @POST(API + "package/getList")
    Rest getPackages(ResultInterface result, @JSON Filter filter);

    @POST(API + "product/getOne")
    Rest getProduct(ResultInterface result, @JSON Filter filter);

    @POST(API + "product/getList")
    Rest getProducts(ResultInterface result, @JSON Filter filter);

    @POST(API + "user/getProfile")
    Rest getProfile(ResultInterface result);

    @POST(API + "setting/getRepo")
    Rest getRepo(ResultInterface result, @JSON Filter filter);

    @POST(API + "social/getList")
    Rest getSocials(ResultInterface result);

    @POST(API + "payment/getTransactions")
    Rest getTransactions(ResultInterface result, @JSON Filter filter);

    @POST(API + "media/getOne")
    Rest getVideo(ResultInterface result, @JSON Video video);

    @POST(API + "mediaCategory/getList")
    Rest getVideoCategories(ResultInterface result, @JSON Filter filter);

    @POST(API + "media/getList")
    Rest getVideos(ResultInterface result, @JSON Filter filter);

    /**
     * User and doctor logins share the Auth body and differ only in path; register and verify also
     * send Auth.
     */
    @POST(API + "user/login")
    Rest login(ResultInterface result, @JSON Auth auth);

    @POST(API + "doctor/login")
    Rest loginCoach(ResultInterface result, @JSON Auth auth);

    /**
     * This is the only method here whose callback is typed ResultClass instead of ResultInterface,
     * and it takes no body.
     */
    @POST(API + "message/readAll")
    Rest readAllMessage(ResultClass result);

    @POST(API + "user/register")
    Rest register(ResultInterface result, @JSON Auth auth);

    @POST(API + "doctor/edit")
    Rest setDoctorProfile(ResultInterface result, @JSON Doctor coach);

    @POST(API + "blog/setFavorite")
    Rest setFavoriteFeed(ResultInterface result, @JSON Feed feed);

    @POST(API + "product/setFavorite")
    Rest setFavoriteProduct(ResultInterface result, @JSON Product product);

    @POST(API + "media/setFavorite")
    Rest setFavoriteVideo(ResultInterface result, @JSON Video video);

    @POST(API + "user/edit")
    Rest setProfile(ResultInterface result, @JSON User user);

    @POST(API + "address/update")
    Rest updateAddress(ResultInterface result, @JSON Address address);

    /**
     * The map is sent as a multipart body rather than JSON. Its values are typed Object, so one
     * map can hold entries of different kinds.
     */
    @POST(API + "file/upload")
    Rest uploadFile(ResultInterface result, @MULTIPART HashMap<String, Object> map);

    @POST(API + "user/verify")
    Rest verify(ResultInterface result, @JSON Auth auth);

}
