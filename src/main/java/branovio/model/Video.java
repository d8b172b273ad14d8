/*
 * Holds one media item's fields, plus a nested array of Videos and a nested stat Video, and turns
 * its stream links into a list the caller can play. The getters and setters only store and return
 * references. isAudio decides whether getLinks builds a single podcast entry from the audio link
 * or a list built from the four quality links. That list keeps only http-prefixed links and is
 * ordered by numeric quality. isFree checks media_type against the type constants.
 */
package branovio.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("unused")
public class Video {

    /**
     * Marked transient, so standard Java serialization skips it; it changes only through setStory.
     */
    private transient boolean story;
    public boolean isStory() {
        return story;
    }
    public void setStory(boolean story) {
        this.story = story;
    }

    /**
     * Lets one Video act as a container for a list of Videos; the setter stores the given array
     * reference as is, with no copy.
     */
    private Video[] data;
    public Video[] getData() {
        return data;
    }
    public void setData(Video[] data) {
        this.data = data;
    }

    private String media_id;
    public String getMedia_id() {
        return media_id;
    }
    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    private String media_title;
    public String getMedia_title() {
        return media_title;
    }
    public void setMedia_title(String media_title) {
        this.media_title = media_title;
    }

    private String media_description;
    public String getMedia_description() {
        return media_description;
    }
    public void setMedia_description(String media_description) {
        this.media_description = media_description;
    }

    private String media_share;
    public String getMedia_share() {
        return media_share;
    }
    public void setMedia_share(String media_share) {
        this.media_share = media_share;
    }

    private String media_brief;
    public String getMedia_brief() {
        return media_brief;
    }
    public void setMedia_brief(String media_brief) {
        this.media_brief = media_brief;
    }

    private String media_icon;
    public String getMedia_icon() {
        return media_icon;
    }
    public void setMedia_icon(String media_icon) {
        this.media_icon = media_icon;
    }

    private String media_cover;
    public String getMedia_cover() {
        return media_cover;
    }
    public void setMedia_cover(String media_cover) {
        this.media_cover = media_cover;
    }

    private String media_poster;
    public String getMedia_poster() {
        return media_poster;
    }
    public void setMedia_poster(String media_poster) {
        this.media_poster = media_poster;
    }

    private String[] media_tags;
    public String[] getMedia_tags() {
        return media_tags;
    }
    public void setMedia_tags(String[] media_tags) {
        this.media_tags = media_tags;
    }

    private Long media_views;
    public Long getMedia_views() {
        return media_views;
    }
    public void setMedia_views(Long media_views) {
        this.media_views = media_views;
    }

    private VideoCategory category;
    public VideoCategory getCategory() {
        return category;
    }
    public void setCategory(VideoCategory category) {
        this.category = category;
    }

    private Boolean media_trend;
    public Boolean getMedia_trend() {
        return media_trend;
    }
    public void setMedia_trend(Boolean _media_trend) {
        this.media_trend = _media_trend;
    }

    private String media_duration;
    public String getMedia_duration() {
        return media_duration;
    }
    public void setMedia_duration(String media_duration) {
        this.media_duration = media_duration;
    }

    private String media_320_link;
    public String getMedia_320_link() {
        return media_320_link;
    }
    public void setMedia_320_link(String _media_320_link) {
        this.media_320_link = _media_320_link;
    }

    private String media_480_link;
    public String getMedia_480_link() {
        return media_480_link;
    }
    public void setMedia_480_link(String _media_480_link) {
        this.media_480_link = _media_480_link;
    }

    private String media_720_link;
    public String getMedia_720_link() {
        return media_720_link;
    }
    public void setMedia_720_link(String _media_720_link) {
        this.media_720_link = _media_720_link;
    }

    private String media_1080_link;
    public String getMedia_1080_link() {
        return media_1080_link;
    }
    public void setMedia_1080_link(String _media_1080_link) {
        this.media_1080_link = _media_1080_link;
    }

    private String media_audio_link;
    public String getMedia_audio_link() {
        return media_audio_link;
    }
    public void setMedia_audio_link(String media_audio_link) {
        this.media_audio_link = media_audio_link;
    }

    /**
     * Values for media_type; isFree tests only for TYPE_FREE, so any other media_type value,
     * including TYPE_VIP, counts as not free.
     */
    public static final int TYPE_VIP = 0;
    public static final int TYPE_FREE = 1;
    private Integer media_type;
    public Integer getMedia_type() {
        return media_type;
    }
    public void setMedia_type(Integer media_type) {
        this.media_type = media_type;
    }

    private Long media_favorites;
    public Long getMedia_favorites() {
        return media_favorites;
    }
    public void setMedia_favorites(Long _media_favorites) {
        this.media_favorites = _media_favorites;
    }

    /**
     * Another Video object nested inside this one; setStat stores the given reference unchanged.
     */
    private Video stat;
    public Video getStat() {
        return stat;
    }
    public void setStat(Video stats) {
        this.stat = stats;
    }

    /**
     * TextUtils.isEmpty is true for null or a zero-length string, so any non-empty audio link,
     * whatever its scheme, marks this item as audio and changes how getLinks builds its list.
     */
    public boolean isAudio() {
        return !TextUtils.isEmpty(this.media_audio_link);
    }

    /**
     * Compares the unboxed media_type with TYPE_FREE; for example, a media_type of 1 gives true
     * and 0 gives false.
     */
    public boolean isFree() {
        return this.media_type == TYPE_FREE;
    }

    /**
     * Both getRecord_favorite and isRecord_favorite return this same Boolean, which stays null
     * until setRecord_favorite is called.
     */
    private Boolean record_favorite;
    public Boolean getRecord_favorite() {
        return record_favorite;
    }
    public Boolean isRecord_favorite() {
        return record_favorite;
    }
    public void setRecord_favorite(Boolean record_favorite) {
        this.record_favorite = record_favorite;
    }

    /**
     * Builds a new list on each call, so callers may change it without touching this Video. Audio
     * items yield exactly one entry. Video items yield zero to four entries, one per non-empty
     * quality link that passes the http check, in ascending numeric quality.
     */
    public ArrayList<Media> getLinks() {
        ArrayList<Media> links = new ArrayList<>();

        if (this.isAudio()) {
            // The audio entry is labeled Podcast and does not go through the http check that the
            // video links get below.
            Media audio = new Media();
            audio.setQuality("Podcast");
            audio.setLink(this.media_audio_link);
            links.add(audio);
        } else {
            // Each quality label is a plain number string, which the sort below parses with
            // Integer.parseInt, so any new label added here must also be numeric.
            ArrayList<Media> qualities = new ArrayList<>();
            if (!TextUtils.isEmpty(this.media_320_link)) {
                Media media = new Media();
                media.setQuality("320");
                media.setLink(this.media_320_link);
                qualities.add(media);
            }
            if (!TextUtils.isEmpty(this.media_480_link)) {
                Media media = new Media();
                media.setQuality("480");
                media.setLink(this.media_480_link);
                qualities.add(media);
            }
            if (!TextUtils.isEmpty(this.media_720_link)) {
                Media media = new Media();
                media.setQuality("720");
                media.setLink(this.media_720_link);
                qualities.add(media);
            }
            if (!TextUtils.isEmpty(this.media_1080_link)) {
                Media media = new Media();
                media.setQuality("1080");
                media.setLink(this.media_1080_link);
                qualities.add(media);
            }

            // Keep only entries with an http(s) link and a quality
            for (Media media : qualities) {
                if (media != null && media.getLink() != null && media.getLink().startsWith("http") && media.getQuality() != null) {
                    links.add(media);
                }
            }

            // Sorting is skipped for zero or one entry. With only the 1080 and 480 links set, the
            // entries compare as 480 against 1080, which gives [480, 1080].
            if (links.size() > 1) {
                Collections.sort(links, new Comparator<Media>() {
                    @Override
                    public int compare(Media lhs, Media rhs) {
                        return Double.compare(Integer.parseInt(lhs.getQuality()), Integer.parseInt(rhs.getQuality()));
                    }
                });
            }
        }

        return links;
    }
}
