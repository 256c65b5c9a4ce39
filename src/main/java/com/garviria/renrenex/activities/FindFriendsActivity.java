package com.garviria.renrenex.activities;

/**
 * The find-friends page (people to follow), on the web, with the same app link handling as the
 * explore page.
 */
public class FindFriendsActivity extends ExploreActivity {

    @Override
    protected String pagePath() {
        return "find_friends";
    }
}
