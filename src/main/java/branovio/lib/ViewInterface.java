/*
 * Holds integer codes for view roles and kinds (clicks, headers, text fields, prices, spacing
 * sides, numbered function slots) plus Persian placeholder strings, all as interface constants,
 * where every field is implicitly public, static and final. A class that implements the interface
 * can use these names without qualifying them; other code reaches them as ViewInterface.NAME. The
 * interface declares no methods, so it holds no state and needs no call order. The integer codes
 * start at 100000, and no two of them share a value.
 */
package branovio.lib;

public interface ViewInterface {

    // Views id
    public final static int CLICK           = 100002 ;

    // Object
    public final static int STATUS          = 100001 ;

    // General View
    public final static int SEARCH          = 100006 ;
    public final static int HEADER          = 100007 ;
    public final static int FOOTER          = 1000008;
    public final static int DETAIL          = 100009 ;

    // Function
    public final static int CHECK_BOX       = 100011 ;
    /**
     * Declaration order does not follow value order here: CHECK_BOX is 100011, while FUNCTION,
     * declared after it, is 100010.
     */
    public final static int FUNCTION        = 100010 ;
    public final static int CARD            = 100012 ;

    // Text View
    public final static int IMAGE           = 100013 ;
    public final static int AVATAR          = 100014 ;
    public final static int TEXT            = 100015 ;
    public final static int HINT            = 100016 ;
    public final static int ADDRESS         = 100017;
    public final static int TITLE           = 100018;
    public final static int DESCRIPTION     = 100019;
    public final static int VIEW            = 100020;
    public final static int DATE            = 100021;
    public final static int LAYOUT          = 100022;
    public final static int LABEL           = 100023;
    public final static int TABS            = 100024;
    /**
     * PRICE_ (100025) and PRICE (100026) are separate codes, so a check against one will not match
     * the other.
     */
    public final static int PRICE_         = 100025;
    public final static int PRICE           = 100026;
    public final static int FAVORITE        = 100027;
    public final static int DISCOUNT        = 100028;
    public final static int BACK            = 100029;
    public final static int DELETE          = 100030;
    public final static int COUNTER         = 100031;
    public final static int EDIT            = 100032;
    public final static int LOGO            = 100033;
    public final static int LINE            = 100034;
    public final static int NAME            = 100035;
    public final static int ID              = 100036;
    public final static int EMAIL           = 100037;
    public final static int PASSWORD        = 100038;
    public final static int FIRST_NAME      = 100039;
    public final static int LAST_NAME       = 100040;
    public final static int PHONE           = 100041;
    public final static int CODE            = 100042;
    public final static int SPACE           = 100043;
    public final static int PROGRESS        = 100044;
    public final static int VERIFY          = 100045;
    public final static int LANGUAGE        = 100046;
    public final static int TIME            = 100047;

    // Navigation
    public final static int NAVIGATION      = 100000;

    /**
     * Numbering resumes at 100048, right after TIME (100047), because NAVIGATION took 100000 at
     * the bottom of the range.
     */
    public final static int FRAME           = 100048;
    public final static int BIRTH           = 100049;
    public final static int SEX             = 100050;
    public final static int BIO             = 100051;
    public final static int SPACE_RIGHT     = 100052;
    public final static int SPACE_LEFT      = 100053;
    public final static int SPACE_TOP       = 100054;
    public final static int SPACE_BOTTOM    = 100055;

    // Function
    public final static int FUNCTION_1      = 100056;
    public final static int FUNCTION_2      = 100057;
    public final static int FUNCTION_3      = 100058;
    public final static int FUNCTION_4      = 100059;
    public final static int FUNCTION_5      = 100060;
    public final static int FUNCTION_6      = 100061;
    public final static int FUNCTION_7      = 100062;
    public final static int FUNCTION_8      = 100063;
    public final static int FUNCTION_9      = 100064;
    public final static int RATING          = 100065;

    /**
     * The icon codes fill the gap from 100003 to 100005 between CLICK (100002) and SEARCH
     * (100006).
     */
    public final static int ICON            = 100003;
    public final static int ICON1           = 100004;
    public final static int ICON2           = 100005;

    // Placeholder texts
    public final static String HALF_SPACE    = "\u200c";
    /**
     * Each placeholder begins with the whole text of the shorter one before it: LOREM is a prefix
     * of LOREM_MINI, which is a prefix of LOREM_MEDIUM, which is a prefix of LOREM_FULL.
     */
    public final static String LOREM         = "لورم ایپسوم" ;
    public final static String LOREM_MINI    = "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است." ;
    public final static String LOREM_MEDIUM  = "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون و سطرآنچنان که لازم است و برای شرایط فعلی تکنولوژی مورد نیاز و کاربردهای متنوع با هدف بهبود ابزارهای کاربردی می باشد." ;
    public final static String LOREM_FULL    = "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون و سطرآنچنان که لازم است و برای شرایط فعلی تکنولوژی مورد نیاز و کاربردهای متنوع با هدف بهبود ابزارهای کاربردی می باشد. کتابهای زیادی در شصت و سه درصد گذشته، حال و آینده شناخت فراوان جامعه و متخصصان را می طلبد تا با نرم افزارها شناخت بیشتری را برای طراحان رایانه ای علی الخصوص طراحان خلاقی و فرهنگ پیشرو در زبان فارسی ایجاد کرد. در این صورت می توان امید داشت که تمام و دشواری موجود در ارائه راهکارها و شرایط سخت تایپ به پایان رسد وزمان مورد نیاز شامل حروفچینی دستاوردهای اصلی و جوابگوی سوالات پیوسته اهل دنیای موجود طراحی اساسا مورد استفاده قرار گیرد." ;

}
