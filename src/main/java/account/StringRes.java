/*
 * String resource ids from R, one public static final int per string, in a class with a private
 * constructor so it is never instantiated. Each field has exactly the name of its R.string entry,
 * so a search for either finds both. Because every value is read from R, a string renamed or
 * removed in the resources makes this class fail to compile.
 */
package account;

import com.garviria.renrenex.google_beta.R;

public final class StringRes {
    private StringRes() {}

    public static final int accountEdit = R.string.accountEdit;
    public static final int blog = R.string.blog;
    public static final int cancel = R.string.cancel;
    public static final int community = R.string.community;
    public static final int contactUs = R.string.contactUs;
    public static final int dataPrivacy = R.string.dataPrivacy;
    public static final int defaultSelectedTitle = R.string.defaultSelectedTitle;
    public static final int disconnect = R.string.disconnect;
    public static final int disconnectGoogleMessage = R.string.disconnectGoogleMessage;
    public static final int disconnectGoogleTitle = R.string.disconnectGoogleTitle;
    public static final int explore = R.string.explore;
    public static final int facebook = R.string.facebook;
    /**
     * Plural here, while the icon in IconRes is findFriend.
     */
    public static final int findFriends = R.string.findFriends;
    /**
     * The matching icon in IconRes is named just instagram.
     */
    public static final int followInstagram = R.string.followInstagram;
    public static final int google = R.string.google;
    public static final int groupful = R.string.groupful;
    public static final int logIn = R.string.logIn;
    public static final int logInForNotificationsMessage = R.string.logInForNotificationsMessage;
    public static final int logOut = R.string.logOut;
    public static final int mainTitle = R.string.mainTitle;
    public static final int mememe = R.string.mememe;
    /**
     * Two strings, moreAppsFromUs and moreAppsTitle, against the single moreApps icon in IconRes.
     */
    public static final int moreAppsFromUs = R.string.moreAppsFromUs;
    public static final int moreAppsTitle = R.string.moreAppsTitle;
    public static final int news = R.string.news;
    public static final int noConnectionMessage = R.string.noConnectionMessage;
    public static final int nonVip = R.string.nonVip;
    public static final int notification = R.string.notification;
    public static final int removeWatermark = R.string.removeWatermark;
    public static final int restore = R.string.restore;
    public static final int salut = R.string.salut;
    public static final int settings = R.string.settings;
    public static final int settingsTitle = R.string.settingsTitle;
    public static final int socialSwitch = R.string.socialSwitch;
    public static final int stickerize = R.string.stickerize;
    public static final int userProfile = R.string.userProfile;
    public static final int vip = R.string.vip;
    public static final int welcome = R.string.welcome;
    public static final int wowshi = R.string.wowshi;
}
