package branovio.model;

/**
 * Response wrapper holding a single Product in data.
 */
public class ProductItem {

    private Product data;

    public Product getData() {
        return data;
    }
}
