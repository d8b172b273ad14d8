/*
 * Process-wide holder for values that one part of the app stores and another reads back. It holds
 * arrays of brands, categories, coach categories and news categories, along with a single selected
 * product, feed, video, coach, payment, subscription pack, banner and history. It also holds the
 * list, address and about modes. Each field has a plain getter and setter with no checks or
 * copying, so a reader gets the reference last stored, or null if nothing was ever set. All
 * callers share the one instance returned by getInstance.
 */
package branovio.instance;

import branovio.activity.AboutActivity;
import branovio.activity.AddressActivity;
import branovio.activity.SelectActivity;
import branovio.model.Brand;
import branovio.model.Category;
import branovio.model.CoachCategory;
import branovio.model.Doctor;
import branovio.model.Feed;
import branovio.model.FeedCategory;
import branovio.model.History;
import branovio.model.InternalChat;
import branovio.model.Payment;
import branovio.model.Product;
import branovio.model.SubscriptionPack;
import branovio.model.Video;

import java.util.ArrayList;

public class AppInstance {
    /**
     * Created when the class is loaded, so getInstance never returns null and needs no lazy check.
     */
    private static final AppInstance instance = new AppInstance();
    private CoachCategory[] coachCategories;
    private FeedCategory[] newsCategories;
    private Brand[] brands;
    private Category[] categories;
    private Doctor coach;
    private Feed feed;
    private Video video;
    private Payment payment;
    private Product product;
    /**
     * Typed as Object, so a reader must cast it to whatever type the writer stored, and a wrong
     * cast fails only at runtime.
     */
    private Object listObject;
    private SubscriptionPack subPackage;
    private SelectActivity.Type listType;
    private AddressActivity.Type addressType;
    private AboutActivity.Type aboutType;
    /**
     * Arrays and this list are kept by reference, so changes a caller makes to them after setting
     * are seen by every later reader.
     */
    private ArrayList<InternalChat> bannerList;
    private InternalChat banner;
    private History history;
    /**
     * Boxed Integer that stays null until set, so unboxing it to int before any setPaymentType
     * call throws NullPointerException.
     */
    private Integer paymentType;

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public static AppInstance getInstance() {
        return instance;
    }

    /**
     * Private so no second copy can be made, which means the shared state lives only in the static
     * instance.
     */
    private AppInstance() {
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    public SelectActivity.Type getListType() {
        return listType;
    }

    public void setListType(SelectActivity.Type listType) {
        this.listType = listType;
    }

    public Object getListObject() {
        return listObject;
    }

    public void setListObject(Object listObject) {
        this.listObject = listObject;
    }

    public void setBrands(Brand[] brands) {
        this.brands = brands;
    }

    public Brand[] getBrands() {
        return brands;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }

    public void setCoachCategories(CoachCategory[] coachCategories) {
        this.coachCategories = coachCategories;
    }

    public CoachCategory[] getCoachCategories() {
        return coachCategories;
    }

    public void setCoach(Doctor coach) {
        this.coach = coach;
    }

    public Doctor getCoach() {
        return coach;
    }

    public void setNewsCategories(FeedCategory[] newsCategories) {
        this.newsCategories = newsCategories;
    }

    public FeedCategory[] getNewsCategories() {
        return newsCategories;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public AddressActivity.Type getAddressType() {
        return addressType;
    }

    public void setAddressType(AddressActivity.Type addressType) {
        this.addressType = addressType;
    }

    public AboutActivity.Type getAboutType() {
        return aboutType;
    }

    public void setAboutType(AboutActivity.Type aboutType) {
        this.aboutType = aboutType;
    }

    public InternalChat getBanner() {
        return banner;
    }

    public void setBanner(InternalChat banner) {
        this.banner = banner;
    }

    public ArrayList<InternalChat> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<InternalChat> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * Stores into subPackage, although the accessor pair is named setPackage and getPackage rather
     * than after the field.
     */
    public void setPackage(SubscriptionPack subPackage) {
        this.subPackage = subPackage;
    }

    public SubscriptionPack getPackage() {
        return subPackage;
    }

    public void setHistory(History history) {
        this.history = history;
    }

    public History getHistory() {
        return history;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public Category[] getCategories() {
        return categories;
    }
}
