/*
 * Drawable resource ids from R, one public static final int per drawable, in a class with a
 * private constructor so it is never instantiated. The field names are the camel-case forms of the
 * drawable names. A drawable renamed or removed in the resources makes this class fail to compile,
 * not the code that reads the field.
 */
package account;

import com.garviria.renrenex.google_beta.R;

public final class IconRes {
    private IconRes() {}

    public static final int accountEdit = R.drawable.account_edit;
    public static final int blog = R.drawable.blog;
    public static final int community = R.drawable.community;
    public static final int contactUs = R.drawable.contact_us;
    public static final int dataPrivacy = R.drawable.data_privacy;
    public static final int explore = R.drawable.explore;
    public static final int facebook = R.drawable.facebook;
    /**
     * The icon is findFriend (drawable find_friend), while the matching string in StringRes is
     * findFriends.
     */
    public static final int findFriend = R.drawable.find_friend;
    public static final int google = R.drawable.google;
    public static final int groupful = R.drawable.groupful;
    /**
     * The icon field is instagram; the string in StringRes that sits beside it by name is
     * followInstagram.
     */
    public static final int instagram = R.drawable.instagram;
    public static final int mememe = R.drawable.mememe;
    public static final int moreApps = R.drawable.more_apps;
    public static final int news = R.drawable.news;
    public static final int restore = R.drawable.restore;
    public static final int salut = R.drawable.salut;
    public static final int settings = R.drawable.settings;
    public static final int stickerize = R.drawable.stickerize;
    public static final int userProfile = R.drawable.user_profile;
    public static final int vip = R.drawable.vip;
    public static final int watermark = R.drawable.watermark;
    public static final int welcome = R.drawable.welcome;
    public static final int wowshi = R.drawable.wowshi;
}
