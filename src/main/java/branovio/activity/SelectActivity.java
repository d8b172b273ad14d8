/*
 * Shows a refreshable list of products, feeds, videos or coaches, chosen by the list type and
 * object that AppInstance holds when the screen opens. onCreate checks that the type has what it
 * needs. It then selects a coach category, loads product categories first, or calls sendRequest
 * directly. sendRequest builds a new Filter on each call and picks the oracle endpoint by type and
 * mode. Its callback parses the JSON into the matching model and hands the items and filter to
 * SelectView. The view, categories and filter fields are shared by these steps and by the later
 * basket, favorite and suggestion callbacks.
 */
package branovio.activity;

import android.content.Intent;
import android.view.View;

import branovio.Application;
import branovio.adaptor.MainAdaptor;
import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.model.Brand;
import branovio.model.Category;
import branovio.model.CoachCategory;
import branovio.model.Doctor;
import branovio.model.Feed;
import branovio.model.FeedCategory;
import branovio.model.Filter;
import branovio.model.Product;
import branovio.model.User;
import branovio.model.Video;
import branovio.model.VideoCategory;
import branovio.view.SelectView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SelectActivity extends BaseActivity {
    /**
     * Page size, sent as limit_by in the paged product requests (SELECT categories, CATEGORY,
     * BRAND, FILTER).
     */
    public static final int COUNT = 25;
    /**
     * Offset sent as offset_by together with COUNT in the paged product requests.
     */
    public int page = 0;
    public Type type;
    /**
     * Mode of the latest sendRequest call. For SELECT it is a category index, a negative value for
     * suggestions, or categories.length or more for favorites.
     */
    public int currentMode;
    /**
     * List argument read from AppInstance. It is cast by type to CoachCategory, Category, Brand,
     * FeedCategory or VideoCategory, so an object of another class throws ClassCastException.
     */
    public Object object;
    public User user;
    public SelectView selectView;
    /**
     * Replaced on each sendRequest. The result callback reads this field, so it hands SelectView
     * the filter of the latest request, which need not be the one that produced the result.
     */
    public Filter filter;
    /**
     * Product categories loaded by getCategories for SELECT; null until that load succeeds.
     */
    public Category[] categories;

    @Override
    public void onCreate() {
        user = UserInstance.getUser(context);
        type = AppInstance.getInstance().getListType();
        object = AppInstance.getInstance().getListObject();
        // Only SELECT, the three FAVORITE types, SUGGEST and FILTER may run without a list object.
        // Any other type without one closes the screen before a view is built.
        if (type == null
                || (type != Type.SELECT && type != Type.FAVORITE && type != Type.FAVORITE_FEED && type != Type.FAVORITE_VIDEO && type != Type.SUGGEST && type != Type.FILTER && object == null)) {
            finish();
            return;
        } else if (type == Type.TRAINER && (AppInstance.getInstance().getCoachCategories() == null || AppInstance.getInstance().getCoachCategories().length == 0)) {
            finish();
            return;
        } else if (type == Type.SUGGEST && (user == null || AppInstance.getInstance().getHistory() == null)) {
            finish();
            return;
        }
        // The view is built only after validation, so selectView stays null on the early finish
        // paths; updateBasket and listFunction check for that.
        setContentView();
        if (type == Type.TRAINER) {
            int position = 0;
            // Finds the position of the passed coach category by name and selects it in the view.
            // The first match wins and ends onCreate.
            for (CoachCategory category : AppInstance.getInstance().getCoachCategories()) {
                if (category != null && category.getCategory_name().equals(((CoachCategory) object).getCategory_name())) {
                    selectView.updateSelected(position);
                    return;
                }
                position++;
            }
            // no matching coach category: fall back to the first request
            sendRequest(0);
            return;
        } else if (type == Type.SELECT) {
            // SELECT cannot request products until categories exist, so it loads them first.
            getCategories();
            return;
        }
        // Every other type starts with mode 1. Outside SELECT and TRAINER the mode is only passed
        // on to a retry.
        sendRequest(1);
    }

    @Override
    public View createViewObject() {
        // Kept in a field because every request callback and basket update drives this view.
        selectView = new SelectView(this);
        return selectView;
    }

    /**
     * Loads child categories (filter_by "children") into the categories field, then lets the view
     * build its category selector and select index 0. On error or a lost connection it only stops
     * the spinner and shows the message; onRetry runs the whole load again.
     */
    private void getCategories() {
        Filter filter = Filter.full();
        filter.setFilter_by("children");
        oracle().getCategories(new ResultInterface() {
            @Override
            public void onBefore() {
                selectView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                categories = GSON.fromJson(result, Category.class).getData();
                selectView.fetchCategories();
                selectView.updateSelected(0);
            }

            @Override
            public void onError(String result) {
                selectView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                selectView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getCategories();
            }
        }, filter);
    }

    /**
     * Builds a new Filter and issues one oracle request for the current type and mode. Example for
     * SELECT with three categories: mode -1 asks for consults on the history record, and mode 3
     * (categories.length) asks for favorites. Mode 1 asks for offset page, limit 25 products under
     * categories[1].
     */
    public void sendRequest(final int mode) {
        currentMode = mode;
        filter = Filter.full();
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                selectView.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // Raw list, because feeds, videos, doctors and products all go through the same
                // fetch call.
                final ArrayList items = new ArrayList();
                switch (type) {
                    case FAVORITE_FEED:
                    case FEED:
                        Feed feed = GSON.fromJson(result, Feed.class);
                        if (feed != null && feed.getData() != null && feed.getData() != null) {
                            Collections.addAll(items, feed.getData());
                        }
                        break;
                    case FAVORITE_VIDEO:
                    case VIDEO:
                        Video video = GSON.fromJson(result, Video.class);
                        if (video != null && video.getData() != null) {
                            Collections.addAll(items, video.getData());
                        }
                        break;
                    case TRAINER:
                        Doctor doctor = GSON.fromJson(result, Doctor.class);
                        if (doctor != null && doctor.getData() != null) {
                            Collections.addAll(items, doctor.getData());
                        }
                        break;
                    // SELECT, BRAND, CATEGORY, FAVORITE, SUGGEST and FILTER all parse as product
                    // JSON.
                    default:
                        Product product = GSON.fromJson(result, Product.class);
                        if (product != null && product.getData() != null) {
                            Collections.addAll(items, product.getData());
                        }
                        break;
                }
                // The view gets the new items together with the filter field, and the selection
                // button is reset with an empty product list.
                selectView.fetch(items, filter);
                selectView.showFab(new ArrayList<Product>());
                // The spinner stays for one second after the items arrive and is then hidden.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String result) {
                selectView.setRefreshing(false);
                showError(this, result);
            }

            @Override
            public void onConnection() {
                selectView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // Retries with the same mode; sendRequest builds a new Filter again.
                sendRequest(mode);
            }
        };
        // Boxed copy of COUNT that is passed to setLimit_by.
        Integer count = COUNT;
        switch (type) {
            case SELECT:
                // Until categories have loaded, SELECT sends no request for any mode.
                if (categories != null) {
                    if (mode < 0) {
                        filter.setRecord_id(AppInstance.getInstance().getHistory().getRecord_id());
                        // The post type is the ordinal of ChatActivity.FileType.PRODUCT turned
                        // into a string, so reordering that enum changes the value sent.
                        filter.setPost_type(String.valueOf(ChatActivity.FileType.PRODUCT.ordinal()));
                        context.oracle().getConsults(resultInterface, filter);
                    } else {
                        if (mode >= categories.length) {
                            context.oracle().getFavorites(resultInterface, filter);
                        } else {
                            filter.setParent_by(categories[mode].getCategory_id());
                            filter.setOffset_by(page);
                            filter.setLimit_by(count);
                            context.oracle().getProducts(resultInterface, filter);
                        }
                    }
                }
                break;
            case FAVORITE:
                context.oracle().getFavorites(resultInterface, filter);
                break;
            case CATEGORY:
                filter.setOffset_by(page);
                filter.setLimit_by(count);
                filter.setParent_by(((Category) object).getCategory_id());
                context.oracle().getProducts(resultInterface, filter);
                break;
            case BRAND:
                filter.setOffset_by(page);
                filter.setLimit_by(count);
                filter.setFilter_by(((Brand) object).getBrand_id());
                context.oracle().getProducts(resultInterface, filter);
                break;
            case TRAINER:
                // mode indexes the coach category array, so it must be from 0 to the array length
                // minus one.
                filter.setParent_by(AppInstance.getInstance().getCoachCategories()[mode].getCategory_id());
                oracle().getCoaches(resultInterface, filter);
                break;
            case FEED:
                FeedCategory feedCategory = (FeedCategory) object;
                // With a category id the feeds are filtered by it; without one they are ordered by
                // blog_views instead.
                if (feedCategory.getCategory_id() != null) {
                    filter.setParent_by(String.valueOf(feedCategory.getCategory_id()));
                } else {
                    filter.setOrder_by("blog_views");
                }
                oracle().getFeeds(resultInterface, filter);
                break;
            case FAVORITE_FEED:
                oracle().getFavoriteFeeds(resultInterface, filter);
                break;
            case VIDEO:
                VideoCategory videoCategory = (VideoCategory) object;
                // A null category id leaves parent_by unset, so no category filter is sent.
                if (videoCategory.getCategory_id() != null) {
                    filter.setParent_by(videoCategory.getCategory_id());
                }
                oracle().getVideos(resultInterface, filter);
                break;
            case FAVORITE_VIDEO:
                oracle().getFavoriteVideos(resultInterface, filter);
                break;
            case SUGGEST:
                filter.setRecord_id(AppInstance.getInstance().getHistory().getRecord_id());
                filter.setPost_type(String.valueOf(ChatActivity.FileType.PRODUCT.ordinal()));
                context.oracle().getConsults(resultInterface, filter);
                break;
            case FILTER:
                filter.setOffset_by(page);
                filter.setLimit_by(count);
                // Selected brand ids are joined by Arrays.toString, so ids 4 and 9 are sent as the
                // string "[4, 9]". Null entries are skipped, and filter_by stays unset when no
                // brand is selected.
                Brand[] brands = AppInstance.getInstance().getBrands();
                if (brands != null) {
                    ArrayList<String> brandItems = new ArrayList<>();
                    for (Brand brand : AppInstance.getInstance().getBrands()) {
                        if (brand != null && brand.isSelected()) {
                            brandItems.add(brand.getBrand_id());
                        }
                    }
                    if (brandItems.size() > 0) {
                        filter.setFilter_by(Arrays.toString(brandItems.toArray(new String[brandItems.size()])));
                    }
                }
                // Selected category ids are sent as a String array. Null entries are skipped, and
                // an empty selection leaves the field unset.
                if (AppInstance.getInstance().getCategories() != null) {
                    ArrayList<String> categoryItems = new ArrayList<>();
                    for (Category category : AppInstance.getInstance().getCategories()) {
                        if (category != null && category.isSelected()) {
                            categoryItems.add(category.getCategory_id());
                        }
                    }
                    if (categoryItems.size() > 0) {
                        filter.setProduct_categories(categoryItems.toArray(new String[categoryItems.size()]));
                    }
                }
                context.oracle().getProducts(resultInterface, filter);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2033 with RESULT_OK closes a TRAINER list; the same code with result 64
        // makes the view fetch again.
        if (requestCode == 2033 && resultCode == RESULT_OK && type == Type.TRAINER) {
            finish();
        } else if (2033 == requestCode && resultCode == 64) {
            selectView.fetch();
        }
    }

    @Override
    public void updateBasket() {
        super.updateBasket();
        // selectView is null when onCreate finished before setContentView. Otherwise the rows are
        // redrawn so the basket state shown is current.
        if (selectView != null) {
            selectView.adaptor.notifyDataSetChanged();
        }
    }

    @Override
    public void listFunction(final Product product) {
        if (selectView != null && Application.isTrainer() && type == Type.SUGGEST) {
            Filter filter = new Filter();
            filter.setUser_id(AppInstance.getInstance().getHistory().getUser().getUser_id());
            filter.setProduct_id(product.getProduct_id());
            oracle().deleteSuggested(new ResultInterface() {
                @Override
                public void onBefore() {
                    selectView.setRefreshing(true);
                }

                @Override
                public void onResult(String result) {
                    // The reload waits until the server confirms the delete, so the list shows it.
                    sendRequest(1);
                }

                @Override
                public void onError(String result) {
                    selectView.setRefreshing(false);
                    showError(this, result);
                }

                @Override
                public void onConnection() {
                    selectView.setRefreshing(false);
                    showConnection(this);
                }

                @Override
                public void onRetry() {
                    listFunction(product);
                }
            }, filter);
        } else if (selectView != null && type == Type.FAVORITE) {
            sendRequest(1);
        }
    }

    /**
     * Collects the products marked selected in the MainAdaptor list and passes them to the
     * selection button. Any failure, such as an adaptor that is not a MainAdaptor, is printed and
     * leaves the button unchanged.
     */
    public void calculateItems() {
        try {
            ArrayList<Product> items = new ArrayList<>();
            for (Object object : ((MainAdaptor) selectView.adaptor).getList()) {
                if (object instanceof Product && ((Product) object).isSelected()) {
                    items.add((Product) object);
                }
            }
            selectView.showFab(items);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Read from AppInstance in onCreate. It decides the validation there, the endpoint in
     * sendRequest and the model used to parse results.
     */
    public enum Type {
        SELECT,
        BRAND,
        CATEGORY,
        FAVORITE,
        FAVORITE_FEED,
        FAVORITE_VIDEO,
        TRAINER,
        FEED,
        VIDEO,
        SUGGEST,
        FILTER
    }
}
