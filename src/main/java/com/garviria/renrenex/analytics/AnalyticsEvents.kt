/*
 * Turns app and UI actions into analytics records by passing a fixed event name to the injected
 * EventLogger, and for most events a flat list of alternating key and value strings after it. The
 * class keeps no state besides that logger, so calls may come in any order, and each method makes
 * exactly one logging call. Only trackEvent goes through another method here: it calls
 * scaleOrRotateScrap and picks the place value from whether a set is empty. Every parameter is a
 * non-null String, so callers turn counts, flags, prices and durations into text first. The class
 * is open but its methods are not, so a subclass can add events but cannot change these.
 */
package com.garviria.renrenex.analytics

import logging.EventLogger

// Each call logs one named analytics event; parameters are passed as key/value pairs.
open class AnalyticsEvents(
    private val logEvent: EventLogger
) {

    /**
     * No parameter goes with this event, so the one-argument log call is used instead of
     * logWithParams with an empty list.
     */
    fun tapTemplateFilterChip() {
        logEvent.log("Template filter - tap filter chip")
    }

    /**
     * The caller's tab text goes out unchanged as the value of the "tab" key; nothing here trims,
     * validates or limits it.
     */
    fun tapSuperAdderTab(tab: String) {
        // The event name comes first, then each key right before its value. Swapping a key and its
        // value would log the caller's text as a field name.
        logEvent.logWithParams(
            "Super-adder - tab",
            "tab", tab
        )
    }

    /**
     * The click text is forwarded as given. This class places no limit on which segment names may
     * appear under the "click" key.
     */
    fun clickCollageWallSegment(click: String) {
        logEvent.logWithParams(
            "Click collage wall segment",
            "click", click
        )
    }

    /**
     * The tap text is logged under the "tap" key. The same key is used by startMenu,
     * tapInviteFriends, changeLayerMode and shareMenuOptions, each under its own event name.
     */
    fun tapCreateMenuButton(tap: String) {
        logEvent.logWithParams(
            "Create screen - tap menu button",
            "tap", tap
        )
    }

    /**
     * Sends only the event name. There is nothing to format and no argument to check.
     */
    fun viewParentButton() {
        logEvent.log("View parent button")
    }

    /**
     * A bare name event. tapTelveRenPlus also takes no arguments but is a separate method with its
     * own event name.
     */
    fun tapCreatePlusButton() {
        logEvent.log("Create screen - tap plus button")
    }

    /**
     * Two pairs follow the name, so logWithParams gets five arguments: the name, then "image_url"
     * and its value, then "background_type" and its value.
     */
    fun changeBackground(image_url: String, background_type: String) {
        logEvent.logWithParams(
            "Change background",
            "image_url", image_url, "background_type", background_type
        )
    }

    /**
     * The adjustment type is forwarded unchanged under the "type" key, which many other events
     * here also use with their own meanings.
     */
    fun adjustBackgroundPicker(type: String) {
        logEvent.logWithParams(
            "Background picker - adjust",
            "type", type
        )
    }

    /**
     * The same "tab" key as tapSuperAdderTab. The records differ only by event name, so keep the
     * two names distinct when changing either one.
     */
    fun backgroundPickerSearch(tab: String) {
        logEvent.logWithParams(
            "Background picker search page",
            "tab", tab
        )
    }

    /**
     * own_profile_following and signedin_state are both text. A caller holding a Boolean or a
     * count passes something like "true" or "12".
     */
    fun followFindFriendsPopular(
        own_profile_following: String,
        signedin_state: String
    ) {
        // Two pairs, five arguments in all. followFindFriendsFacebook sends the same two keys in
        // the same order under a different name.
        logEvent.logWithParams(
            "Follow find friends popular",
            "own_profile_following", own_profile_following,
            "signedin_state", signedin_state
        )
    }

    /**
     * gesture is the only field. Its text is chosen by the caller and logged as is.
     */
    fun recycledScrap(gesture: String) {
        logEvent.logWithParams(
            "Recycled scrap",
            "gesture", gesture
        )
    }

    /**
     * A bare name event, sent with the one-argument log call.
     */
    fun scissorDrawClipPicker() {
        logEvent.log("Clip picker - scissor draw")
    }

    /**
     * from_feed and double_tap are Strings, so a caller with Booleans converts them first; for
     * example, true.toString() gives "true". unlikeCollage sends only from_feed.
     */
    fun likeCollage(
        from_feed: String,
        double_tap: String
    ) {
        logEvent.logWithParams(
            "Like collage",
            "from_feed", from_feed,
            "double_tap", double_tap
        )
    }

    /**
     * Every value is text, so a slideshow of 4 photos is passed as total_num "4". The duration
     * format is whatever the caller's string holds.
     */
    fun tapSlideshowDone(
        total_num: String,
        total_duration: String,
        transition: String,
        canvas_size: String,
        canvas_style: String
    ) {
        // Five pairs follow the name, which makes eleven arguments. The keys copy the parameter
        // names, but they are literals, so renaming a parameter does not change a key.
        logEvent.logWithParams(
            "Slideshow page editor - tap done",
            "total_num", total_num,
            "total_duration", total_duration,
            "transition", transition,
            "canvas_size", canvas_size,
            "canvas_style", canvas_style
        )
    }

    /**
     * All seven parameters are Strings, so a call that swaps two of them still compiles and logs
     * each value under the wrong key. Named arguments keep each value tied to its key.
     */
    fun startEmptyOrTemplateCollage(
        from: String,
        source: String,
        collage_id: String,
        template_category: String,
        is_animated: String,
        is_multipage: String,
        recipe: String
    ) {
        // Seven keys, each followed by its value, come after the name, so fifteen arguments reach
        // logWithParams.
        logEvent.logWithParams(
            "Start empty or template collage",
            "from", from,
            "source", source,
            "collage_id", collage_id,
            "template_category", template_category,
            "is_animated", is_animated,
            "is_multipage", is_multipage,
            "recipe", recipe
        )
    }

    /**
     * The outcome text is forwarded under the "outcome" key. likeSignupOutcome and
     * ownProfileChangePictureOutcome use the same key with their own event names.
     */
    fun followSignupOutcome(outcome: String) {
        logEvent.logWithParams(
            "Follow - signup with outcome",
            "outcome", outcome
        )
    }

    /**
     * from records where the keyboard was opened. dismissTextEditor and tapTextEditColor send the
     * same "from" key.
     */
    fun showTextEditorKeyboard(from: String) {
        logEvent.logWithParams(
            "Text editor - show keyboard",
            "from", from
        )
    }

    /**
     * The layers value is text, so a layer count is passed as a string such as "3".
     */
    fun tapCollageLayerButton(layers: String) {
        logEvent.logWithParams(
            "Collage editor - layer button",
            "layers", layers
        )
    }

    /**
     * Takes no arguments and sends only the event name.
     */
    fun tapTelveRenPlus() {
        logEvent.log("My Collages - tap plus button")
    }

    /**
     * button carries the caller's label for the pressed popup button. showRestorePopup logs the
     * popup's appearance separately, with no fields.
     */
    fun tapRestorePopupButton(button: String) {
        logEvent.logWithParams(
            "Create screen - tap restore popup",
            "button", button
        )
    }

    /**
     * The chosen plan goes under the "button" key, not a plan-specific key.
     */
    fun selectSubscriptionPlan(button: String) {
        logEvent.logWithParams(
            "Subscription - select plan",
            "button", button
        )
    }

    fun tapCreateCamera() {
        logEvent.log("Create screen - tap camera")
    }

    /**
     * Uses the same two keys in the same order as followFindFriendsPopular; only the event name
     * differs.
     */
    fun followFindFriendsFacebook(
        own_profile_following: String,
        signedin_state: String
    ) {
        logEvent.logWithParams(
            "Follow find friends facebook",
            "own_profile_following", own_profile_following,
            "signedin_state", signedin_state
        )
    }

    /**
     * A bare name event with no data attached.
     */
    fun tapCreateRemixButton() {
        logEvent.log("Create screen - tap remix button")
    }

    /**
     * duplicatePage, removePage, addPage and changePageOrder each log only a name. None of them
     * carries a page index or count.
     */
    fun duplicatePage() {
        logEvent.log("Page editor - duplicate page")
    }

    /**
     * A bare name event, sent with the one-argument log call.
     */
    fun tapTorviVexMoreOption() {
        logEvent.log("Grid Picker - tap more option")
    }

    /**
     * Adds source ahead of the two keys also used by the find-friends follow events. unfollow
     * sends source alone.
     */
    fun follow(
        source: String,
        own_profile_following: String,
        signedin_state: String
    ) {
        // Three pairs follow the name, which makes seven arguments.
        logEvent.logWithParams(
            "Follow",
            "source", source,
            "own_profile_following", own_profile_following,
            "signedin_state", signedin_state
        )
    }

    /**
     * action and type are logged as two separate keys. Nothing here checks that they make sense
     * together.
     */
    fun imageScrapMenu(action: String, type: String) {
        logEvent.logWithParams(
            "Image Scrap Menu",
            "action", action,
            "type", type
        )
    }

    /**
     * The adderMenu record pairs an action with where it came from. showAdderMenu logs only from,
     * when the menu appears.
     */
    fun adderMenu(action: String, from: String) {
        logEvent.logWithParams(
            "Adder menu",
            "action", action,
            "from", from
        )
    }

    fun clearClipPicker() {
        logEvent.log("Clip picker - clear button pressed")
    }

    /**
     * Both values are caller text. gesture follows the same pattern as in the other gesture-tagged
     * events.
     */
    fun switchStoreList(list: String, gesture: String) {
        logEvent.logWithParams(
            "Store - switch list",
            "list", list,
            "gesture", gesture
        )
    }

    /**
     * A bare name event, kept apart from clickCollageWallSegment, which carries a "click" value
     * instead.
     */
    fun clickCollageWallFeatured() {
        logEvent.log("Click collage wall segment - featured")
    }

    fun tapBackgroundSearchIcon() {
        logEvent.log("Background picker- tap search icon")
    }

    /**
     * The pressed login button is logged under "button". The text is the caller's choice.
     */
    fun tapCloudLogin(button: String) {
        logEvent.logWithParams(
            "Cloud page - tap login",
            "button", button
        )
    }

    /**
     * Undo and redo are logged as bare names, with no step count or action detail.
     */
    fun tapCollageRedo() {
        logEvent.log("Collage editor - redo button")
    }

    fun tapCloudUserInfo() {
        logEvent.log("Cloud page - tap user info")
    }

    /**
     * The cutout option is forwarded under "type" as given.
     */
    fun selectCutoutOption(type: String) {
        logEvent.logWithParams(
            "Select cutout option",
            "type", type
        )
    }

    /**
     * This method shares from, collage_id, template_category and is_animated with
     * previewTemplateThumbnail, but its parameter order differs. Here type comes fourth; there it
     * comes second. A positional caller must follow this method's own order.
     */
    fun previewMultipageThumbnail(
        from: String,
        collage_id: String,
        template_category: String,
        type: String,
        is_animated: String
    ) {
        // Five pairs follow the name, which makes eleven arguments.
        logEvent.logWithParams(
            "Multipage thumbnail - preview template",
            "from", from,
            "collage_id", collage_id,
            "template_category", template_category,
            "type", type,
            "is_animated", is_animated
        )
    }

    /**
     * button and status go as two keys. showCollageOptions sends the same pair with from placed
     * between them.
     */
    fun tapCollageOptions(
        button: String,
        status: String
    ) {
        logEvent.logWithParams(
            "Tap collage options",
            "button", button,
            "status", status
        )
    }

    /**
     * The change flags and the sizes are independent strings. Nothing here ties change_border_size
     * to border_size or change_roundness to roundness, so the caller keeps them consistent.
     */
    fun changeFrameGrid(
        grid_name: String,
        grid_order: String,
        change_layout: String,
        change_border_size: String,
        border_size: String,
        change_roundness: String,
        roundness: String,
        num_of_photos: String,
        num_of_slots: String
    ) {
        // Nine pairs follow the name, so nineteen arguments reach logWithParams in parameter
        // order.
        logEvent.logWithParams(
            "Change Frame grid",
            "grid_name", grid_name,
            "grid_order", grid_order,
            "change_layout", change_layout,
            "change_border_size", change_border_size,
            "border_size", border_size,
            "change_roundness", change_roundness,
            "roundness", roundness,
            "num_of_photos", num_of_photos,
            "num_of_slots", num_of_slots
        )
    }

    /**
     * The editor type is the only field and is logged unchanged.
     */
    fun finishColorEditor(type: String) {
        logEvent.logWithParams(
            "Color editor - finish",
            "type", type
        )
    }

    /**
     * A bare name event. Its companion, inviteFriendsDoneMessage, is another bare name event.
     */
    fun clickInviteByMessage() {
        logEvent.log("Invite friends - Click Message")
    }

    /**
     * is_following is text, so a Boolean state is passed as a string such as "false".
     */
    fun tapOtherProfileAvatar(is_following: String) {
        logEvent.logWithParams(
            "Other profile - avatar",
            "is_following", is_following
        )
    }

    /**
     * from records where the scrap was chosen, under the shared "from" key.
     */
    fun selectLayerModeScrap(from: String) {
        logEvent.logWithParams(
            "Layer mode - select scrap",
            "from", from
        )
    }

    /**
     * The feed item type is logged under "type". tapActivityFeedClickUrl adds a second field to
     * the same type.
     */
    fun tapActivityFeedItem(type: String) {
        logEvent.logWithParams(
            "Activity feed - tap item",
            "type", type
        )
    }

    /**
     * A bare name event with no photo count.
     */
    fun tapCreateAddPhotos() {
        logEvent.log("Create screen - tap add photos button")
    }

    /**
     * The animation name goes under "animation". Fast mode outputs and export events use the same
     * key.
     */
    fun applyAnimation(animation: String) {
        logEvent.logWithParams(
            "Animation picker - apply animation",
            "animation", animation
        )
    }

    /**
     * Width, height, frame rate, rotation and both durations arrive as text. This class does not
     * compare trimmed_duration with original_duration or check any of the numbers.
     */
    fun shareVideoCollage(
        max_dimen: String,
        width: String,
        height: String,
        frame_rate: String,
        codec_type: String,
        rotation: String,
        original_duration: String,
        trimmed_duration: String
    ) {
        // Eight pairs follow the name, so seventeen arguments are passed in parameter order.
        logEvent.logWithParams(
            "Collage editor - share video collage",
            "max_dimen", max_dimen,
            "width", width,
            "height", height,
            "frame_rate", frame_rate,
            "codec_type", codec_type,
            "rotation", rotation,
            "original_duration", original_duration,
            "trimmed_duration", trimmed_duration
        )
    }

    /**
     * A bare name event. selectTemplatePickerOutput logs the later choice with collage_id and
     * recipe.
     */
    fun openTemplatePicker() {
        logEvent.log("Open template picker")
    }

    fun tapTemplateFilterIcon() {
        logEvent.log("Template feed - tap filter icon")
    }

    /**
     * tapHelpButton and tapMoreHelp are separate bare name events.
     */
    fun tapHelpButton() {
        logEvent.log("Tap help button")
    }

    /**
     * A bare name event. It carries no position, only the fact that the end was reached.
     */
    fun adderMenuScrollEnd() {
        logEvent.log("Adder menu - scroll to end")
    }

    /**
     * Three filter values go out as pairs. openFilteredTemplate uses the key photo, singular, not
     * photos, so the two records do not share that field name.
     */
    fun applyTemplateFilter(
        photos: String,
        size: String,
        term: String
    ) {
        // Three pairs follow the name, which makes seven arguments.
        logEvent.logWithParams(
            "Template filter - apply filter",
            "photos", photos,
            "size", size,
            "term", term
        )
    }

    /**
     * onFacebookConnected and onFacebookDisconnected are bare name events. The caller decides when
     * each connection change is reported.
     */
    fun onFacebookDisconnected() {
        logEvent.log("User disconnected Facebook")
    }

    /**
     * Sends only the event name. The product and price are not attached here;
     * showWatermarkIapDescription carries only from.
     */
    fun watermarkPurchaseSucceeded() {
        logEvent.log("Watermark - purchase successful")
    }

    /**
     * number_of_face_detected is a count passed as text, so two faces arrive as "2".
     * effect_applied is whatever label the caller gives.
     */
    fun applyMisaRoEffect(
        effect_applied: String,
        number_of_face_detected: String
    ) {
        logEvent.logWithParams(
            "Style transfer template - apply effect",
            "effect_applied", effect_applied,
            "number_of_face_detected", number_of_face_detected
        )
    }

    /**
     * tap and menu are sent as two pairs, tap first.
     */
    fun startMenu(
        tap: String,
        menu: String
    ) {
        logEvent.logWithParams(
            "Start menu",
            "tap", tap,
            "menu", menu
        )
    }

    /**
     * showUserFeed and showGlobalFeed are bare name events and carry no feed size.
     */
    fun showUserFeed() {
        logEvent.log("Activity Feed - show user feed")
    }

    /**
     * A bare name event with no data attached.
     */
    fun tapShareMenuPreviewEdit() {
        logEvent.log("Share menu preview - tap edit button")
    }

    /**
     * from_feed is caller text. listCollageEchoes and tapEchoesListEchoButton send the same key.
     */
    fun tapCollageShowEchoButton(from_feed: String) {
        logEvent.logWithParams(
            "Collage show page - echo button",
            "from_feed", from_feed
        )
    }

    /**
     * term is the raw search text and is logged as given, with no length limit or trimming here.
     */
    fun searchCollageRecommended(term: String) {
        logEvent.logWithParams(
            "Collage search recommended search",
            "term", term
        )
    }

    /**
     * The tap text is logged under "tap". inviteFriendsDone carries from instead.
     */
    fun tapInviteFriends(tap: String) {
        logEvent.logWithParams(
            "Invite friends",
            "tap", tap
        )
    }

    /**
     * gdprEditAccountInfo, gdprDismissConsent, gdprWithdraw and gdprBackToConsent each send only a
     * name.
     */
    fun gdprEditAccountInfo() {
        logEvent.log("GDPR - edit account info")
    }

    fun tapTemplateCategories() {
        logEvent.log("Template feed - tap categories")
    }

    /**
     * gesture is the only field of this event.
     */
    fun moveLayer(gesture: String) {
        logEvent.logWithParams(
            "Move layer",
            "gesture", gesture
        )
    }

    /**
     * Only the name is logged. The method takes no error detail, so no cause or exception reaches
     * the logger.
     */
    fun readConfigsError() {
        logEvent.log("Read configs error")
    }

    /**
     * The exit type is forwarded under "type". postEcho sends the same key under its own name.
     */
    fun exitEchoEditor(type: String) {
        logEvent.logWithParams(
            "Echo editor - exit",
            "type", type
        )
    }

    /**
     * The same from_feed key as tapCollageShowEchoButton, under a separate event name.
     */
    fun listCollageEchoes(from_feed: String) {
        logEvent.logWithParams(
            "Collage show page - list echoes",
            "from_feed", from_feed
        )
    }

    /**
     * total_num is text, so adding 6 photos is passed as "6".
     */
    fun addSlideshowPhotos(total_num: String) {
        logEvent.logWithParams(
            "Slideshow photo picker - add photos",
            "total_num", total_num
        )
    }

    /**
     * Seven values, all text. num_of_pages and canvas_size are formatted by the caller, for
     * example "3" pages.
     */
    fun showShareMenu(
        from: String,
        canvas_size: String,
        num_of_pages: String,
        collage_format: String,
        is_animated: String,
        recipe: String,
        with_slideshow: String
    ) {
        // Seven pairs follow the name, which makes fifteen arguments.
        logEvent.logWithParams(
            "Show share menu",
            "from", from,
            "canvas_size", canvas_size,
            "num_of_pages", num_of_pages,
            "collage_format", collage_format,
            "is_animated", is_animated,
            "recipe", recipe,
            "with_slideshow", with_slideshow
        )
    }

    /**
     * A bare name event.
     */
    fun backTemplateFeed() {
        logEvent.log("Template feed - back")
    }

    /**
     * card_id is the one key that playStartFeedVideo, finishStartFeedVideo and
     * replayStartFeedVideo have in common, which lets one card's events be matched.
     */
    fun playStartFeedVideo(card_id: String) {
        logEvent.logWithParams(
            "Start feed - play video",
            "card_id", card_id
        )
    }

    /**
     * scale and adjuster travel as plain strings beside type. This class does no numeric
     * formatting.
     */
    fun finishBackgroundEditor(
        type: String,
        scale: String,
        adjuster: String
    ) {
        logEvent.logWithParams(
            "Background editor - finish",
            "type", type,
            "scale", scale,
            "adjuster", adjuster
        )
    }

    /**
     * A bare name event. closeClipPicker carries the button that closed the picker.
     */
    fun tapClipPickerBack() {
        logEvent.log("Clip picker - tap back button")
    }

    /**
     * The same output_style key as previewClipPickerOutput. The event name tells an edit from a
     * preview.
     */
    fun editClipPickerOutput(output_style: String) {
        logEvent.logWithParams(
            "Clip picker - edit output",
            "output_style", output_style
        )
    }

    /**
     * from is the only field. searchContent repeats it together with type and term.
     */
    fun enterContentSearch(from: String) {
        logEvent.logWithParams(
            "Content search - enter",
            "from", from
        )
    }

    /**
     * viewOtherProfile sends no data. The viewOtherProfile* variants each add one field.
     */
    fun viewOtherProfile() {
        logEvent.log("Other profile")
    }

    fun gdprDismissConsent() {
        logEvent.log("GDPR - dismiss consent")
    }

    /**
     * signupLoginStart, signupLoginFinish, signupLoginSuccess and signupLoginFailure all carry
     * from under the same key.
     */
    fun signupLoginStart(from: String) {
        logEvent.logWithParams(
            "SignupLogin - start",
            "from", from
        )
    }

    /**
     * price is a String, so the caller chooses its format. This event has no currency key, while
     * iapPurchasedProduct sends price and currency separately.
     */
    fun purchasedProduct(
        product_id: String,
        product_type: String,
        num_purchases: String,
        from: String,
        price: String
    ) {
        // Five pairs follow the name, which makes eleven arguments.
        logEvent.logWithParams(
            "Purchased Product",
            "product_id", product_id,
            "product_type", product_type,
            "num_purchases", num_purchases,
            "from", from,
            "price", price
        )
    }

    fun removePage() {
        logEvent.log("Page editor - remove page")
    }

    /**
     * profile_likes is text, so a count of 40 is passed as "40". The own-profile likes event uses
     * the same key.
     */
    fun viewOtherProfileLikes(profile_likes: String) {
        logEvent.logWithParams(
            "Other profile - likes",
            "profile_likes", profile_likes
        )
    }

    /**
     * A bare name event. showTemplateFilterNoResults reports no results for the template filter.
     */
    fun showContentSearchNoResults() {
        logEvent.log("Content search - show no results")
    }

    /**
     * type, re_edit and output_style are forwarded in that order. re_edit is text, so a Boolean
     * arrives as "true" or "false".
     */
    fun clipPhoto(
        type: String,
        re_edit: String,
        output_style: String
    ) {
        logEvent.logWithParams(
            "Clip Photo",
            "type", type,
            "re_edit", re_edit,
            "output_style", output_style
        )
    }

    /**
     * category_name and gesture are two pairs. The gesture text follows the same pattern as other
     * gesture events.
     */
    fun changeCategory(
        category_name: String,
        gesture: String
    ) {
        logEvent.logWithParams(
            "Category page - change category",
            "category_name", category_name,
            "gesture", gesture
        )
    }

    fun gdprWithdraw() {
        logEvent.log("GDPR - withdraw")
    }

    /**
     * from is the only field. finishTextEditor also ends with from, after its nine styling fields.
     */
    fun dismissTextEditor(from: String) {
        logEvent.logWithParams(
            "Text editor - dismiss",
            "from", from
        )
    }

    /**
     * to and action, in that order. backStickerStore uses the same two keys.
     */
    fun backMyCollage(
        to: String,
        action: String
    ) {
        logEvent.logWithParams(
            "My Collage - Back",
            "to", to,
            "action", action
        )
    }

    /**
     * Connection attempts and disconnects are bare name events; this class has no success event
     * for this connection.
     */
    fun attemptGooglePhotosConnection() {
        logEvent.log("User attempted connection with Google Photos")
    }

    fun openExpGridPhotoPicker() {
        logEvent.log("Exp android grid flow - open photo picker")
    }

    /**
     * Two pairs. collage_id and recipe also appear in startEmptyOrTemplateCollage.
     */
    fun selectTemplatePickerOutput(
        collage_id: String,
        recipe: String
    ) {
        logEvent.logWithParams(
            "Template picker - select output",
            "collage_id", collage_id,
            "recipe", recipe
        )
    }

    /**
     * profile_followers is a count as text. viewOwnProfileFollowers uses the same key.
     */
    fun viewOtherProfileFollowers(profile_followers: String) {
        logEvent.logWithParams(
            "Other profile - followers",
            "profile_followers", profile_followers
        )
    }

    fun tapEmptyCollageTemplate() {
        logEvent.log("Tap create collage empty collage template")
    }

    /**
     * apply_to_all is text like the other three, so a Boolean is passed as "true" or "false".
     */
    fun applyBorderEditor(
        color: String,
        pattern: String,
        shadow: String,
        apply_to_all: String
    ) {
        // Four pairs follow the name, which makes nine arguments.
        logEvent.logWithParams(
            "Border editor - apply",
            "color", color,
            "pattern", pattern,
            "shadow", shadow,
            "apply_to_all", apply_to_all
        )
    }

    /**
     * This method is called directly and also through trackEvent. trackEvent sets place to
     * "editor" when its pickers set is empty and to "picker" otherwise. For example,
     * trackEvent("rotate", emptySet<Any>()) logs gesture "rotate" with place "editor".
     */
    fun scaleOrRotateScrap(
        gesture: String,
        place: String
    ) {
        logEvent.logWithParams(
            "Scale or rotate scrap",
            "gesture", gesture,
            "place", place
        )
    }

    /** A scale or rotate by [gesture], in the editor or (with [pickers] open) in a picker. */
    fun trackEvent(gesture: String, pickers: Set<*>) = scaleOrRotateScrap(gesture, if (pickers.isEmpty()) "editor" else "picker")

    /**
     * own_public_collages is a count as text. viewOwnProfilePosts sends the same key under its own
     * event name.
     */
    fun viewOwnProfile(own_public_collages: String) {
        logEvent.logWithParams(
            "Own profile",
            "own_public_collages", own_public_collages
        )
    }

    /**
     * from and outcome are two pairs. signupLoginSuccess and signupLoginFailure are separate
     * events, and this one carries the outcome text.
     */
    fun signupLoginFinish(
        from: String,
        outcome: String
    ) {
        logEvent.logWithParams(
            "SignupLogin - finish",
            "from", from,
            "outcome", outcome
        )
    }

    /**
     * A bare name event.
     */
    fun tapWelcomeStart() {
        logEvent.log("Welcome page - tap start button")
    }

    /**
     * from is the only field. searchTemplates later sends from again, together with term and
     * filter.
     */
    fun tapTemplateSearchBar(from: String) {
        logEvent.logWithParams(
            "Template feed - tap search bar",
            "from", from
        )
    }

    /**
     * Only source is sent, unlike follow, which also sends the profile-following and sign-in
     * fields.
     */
    fun unfollow(source: String) {
        logEvent.logWithParams(
            "Unfollow",
            "source", source
        )
    }

    /**
     * search_term is logged exactly as the caller passes it.
     */
    fun webSearchTerm(search_term: String) {
        logEvent.logWithParams(
            "Web Search Term",
            "search_term", search_term
        )
    }

    /**
     * Closing sends only the name. finishEffectEdit and applyEffect carry the chosen filter and
     * overlay names.
     */
    fun closeEffectEditor() {
        logEvent.log("Effect editor - close")
    }

    fun cancelMisaRoPicker() {
        logEvent.log("Style transfer picker - cancel")
    }

    fun tapTemplateSearchResultsBack() {
        logEvent.log("Template search results - tap back button")
    }

    /**
     * type and product_id, in that order. viewBundleDetail sends the same keys in the same order.
     */
    fun selectContentPack(
        type: String,
        product_id: String
    ) {
        logEvent.logWithParams(
            "Content search - select pack",
            "type", type,
            "product_id", product_id
        )
    }

    fun scrollSubscriptionCreative() {
        logEvent.log("Subscription - scroll creative")
    }

    /**
     * signedin_state is text. This event is separate from clickCollageWallSegment and its featured
     * and contests variants.
     */
    fun clickCollageWallFollowing(signedin_state: String) {
        logEvent.logWithParams(
            "Click collage wall segment - following",
            "signedin_state", signedin_state
        )
    }

    fun clickInviteByEmail() {
        logEvent.log("Invite friends - Click Email")
    }

    /**
     * open_browser is text, so a Boolean arrives as a string. clickOwnProfileLink uses the same
     * key.
     */
    fun clickOtherProfileLink(open_browser: String) {
        logEvent.logWithParams(
            "Other profile - click link",
            "open_browser", open_browser
        )
    }

    fun cancelSubscription() {
        logEvent.log("Subscription - cancel")
    }

    /**
     * button records how the picker was closed, under the shared "button" key.
     */
    fun closeClipPicker(button: String) {
        logEvent.logWithParams(
            "Clip picker - close picker",
            "button", button
        )
    }

    fun enterDoodleEditor() {
        logEvent.log("Doodle editor - enter from shortcut")
    }

    /**
     * list is text. switchStoreList also uses a "list" key, under its own event name.
     */
    fun selectTelveRenList(list: String) {
        logEvent.logWithParams(
            "My Collages - select list",
            "list", list
        )
    }

    /**
     * source is the only field, with no sign-in state, unlike the other follow events.
     */
    fun followFindFriendsFromSource(source: String) {
        logEvent.logWithParams(
            "Find friends from source",
            "source", source
        )
    }

    fun swapScraps() {
        logEvent.log("Swap scraps")
    }

    /**
     * from and user_provenance, in that order; three pairs would need another key here.
     */
    fun signupLoginSuccess(
        from: String,
        user_provenance: String
    ) {
        logEvent.logWithParams(
            "SignupLogin - success",
            "from", from,
            "user_provenance", user_provenance
        )
    }

    /**
     * A bare name event. skipNewTorviVex is its own separate bare name event.
     */
    fun backNewTorviVex() {
        logEvent.log("New grid picker - back")
    }

    /**
     * Eight values, all text. previewFastModeOutput takes the same values plus is_vip, which sits
     * between animation and decoration, so a positional call written for one method misplaces
     * arguments in the other.
     */
    fun selectFastModeOutput(
        layout_algorithm: String,
        type: String,
        picker_size: String,
        canvas: String,
        order: String,
        animation: String,
        decoration: String,
        recipe: String
    ) {
        // Eight pairs follow the name, which makes seventeen arguments.
        logEvent.logWithParams(
            "Fast mode - select output",
            "layout_algorithm", layout_algorithm,
            "type", type,
            "picker_size", picker_size,
            "canvas", canvas,
            "order", order,
            "animation", animation,
            "decoration", decoration,
            "recipe", recipe
        )
    }

    /**
     * signedin_state is the only field. profileClick sends the same key.
     */
    fun tapOwnProfileAvatar(signedin_state: String) {
        logEvent.logWithParams(
            "Own profile - avatar",
            "signedin_state", signedin_state
        )
    }

    fun tapSlideshowSelectPhotos() {
        logEvent.log("Slideshow page editor - tap select photos button")
    }

    /**
     * output_style under its own key. Preview and edit are told apart only by the event name.
     */
    fun previewClipPickerOutput(output_style: String) {
        logEvent.logWithParams(
            "Clip picker - preview output",
            "output_style", output_style
        )
    }

    fun viewOwnProfilePosts(own_public_collages: String) {
        logEvent.logWithParams(
            "Own profile - posts",
            "own_public_collages", own_public_collages
        )
    }

    fun copyCollageWallLink() {
        logEvent.log("Collage wall share collage - Copy link")
    }

    /**
     * The result type is forwarded under "type".
     */
    fun showClipPickerResults(type: String) {
        logEvent.logWithParams(
            "Clip picker - show results",
            "type", type
        )
    }

    /**
     * tap carries the caller's label for the verify-email action.
     */
    fun tapCloudVerifyEmail(tap: String) {
        logEvent.logWithParams(
            "Cloud page - verify email",
            "tap", tap
        )
    }

    fun viewEchoesList() {
        logEvent.log("Echoes list")
    }

    /**
     * Only from is sent. No failure reason is attached, because the method takes none.
     */
    fun signupLoginFailure(from: String) {
        logEvent.logWithParams(
            "SignupLogin - failure",
            "from", from
        )
    }

    fun deleteSlideshowPhoto() {
        logEvent.log("Slideshow page editor - delete photo")
    }

    fun searchSingleCollage() {
        logEvent.log("Single collage - search")
    }

    fun rearrangeSlideshowPhoto() {
        logEvent.log("Slideshow page editor - rearrange photo")
    }

    /**
     * The same to and action keys as backMyCollage.
     */
    fun backStickerStore(
        to: String,
        action: String
    ) {
        logEvent.logWithParams(
            "Sticker Store - Back",
            "to", to,
            "action", action
        )
    }

    /**
     * num_of_collages is text, so deleting 5 collages is passed as "5". tapCollagePickerDone uses
     * the same key.
     */
    fun deleteMyCollageLongPress(num_of_collages: String) {
        logEvent.logWithParams(
            "My collage long press - Delete",
            "num_of_collages", num_of_collages
        )
    }

    fun cancelCameraPage() {
        logEvent.log("Camera page - cancel")
    }

    fun clickOwnProfileLink(open_browser: String) {
        logEvent.logWithParams(
            "Own profile - click link",
            "open_browser", open_browser
        )
    }

    /**
     * source is forwarded unchanged under "source".
     */
    fun createCollage(source: String) {
        logEvent.logWithParams(
            "Create collage",
            "source", source
        )
    }

    fun showCreateStartPage() {
        logEvent.log("Create screen - start page")
    }

    /**
     * num_of_roi is a count as text and roi_overlap is caller text. Nothing here checks the count
     * against the other fields.
     */
    fun openFastModePicker(
        input_scrap: String,
        num_of_roi: String,
        roi_overlap: String,
        template: String
    ) {
        // Four pairs follow the name, which makes nine arguments.
        logEvent.logWithParams(
            "Open fast mode picker",
            "input_scrap", input_scrap,
            "num_of_roi", num_of_roi,
            "roi_overlap", roi_overlap,
            "template", template
        )
    }

    fun tapFacebookPopup() {
        logEvent.log("Tap facebook pop up")
    }

    /**
     * from is the only field of this event.
     */
    fun backNewShareMenu(from: String) {
        logEvent.logWithParams(
            "New share menu - Back",
            "from", from
        )
    }

    fun confirmStick() {
        logEvent.log("Confirmed stick")
    }

    /**
     * appEnterForeground and appEnterBackground are independent calls. This class does not track
     * which state came last, so the caller keeps them in step.
     */
    fun appEnterForeground() {
        logEvent.log("CB application enter foreground")
    }

    /**
     * button records which save choice was pressed.
     */
    fun saveCollageEdits(button: String) {
        logEvent.logWithParams(
            "Collage editor - save edits",
            "button", button
        )
    }

    /**
     * from and trigger are sent as two pairs.
     */
    fun showRatingPopup(
        from: String,
        trigger: String
    ) {
        logEvent.logWithParams(
            "Rating - show popup",
            "from", from,
            "trigger", trigger
        )
    }

    /**
     * place is the only field. scaleOrRotateScrap uses the same key with "editor" or "picker" when
     * called through trackEvent.
     */
    fun changeTextLineSpace(place: String) {
        logEvent.logWithParams(
            "Text handle - change line space",
            "place", place
        )
    }

    /**
     * The first key is "Type" with a capital T, a different key from the lowercase "type" used
     * elsewhere. Because keys are literals, renaming the parameter would not change it.
     */
    fun addScrap(
        Type: String,
        num_of_scraps: String,
        from: String
    ) {
        // Three pairs follow the name, which makes seven arguments. num_of_scraps is a count as
        // text, such as "2".
        logEvent.logWithParams(
            "Add scrap",
            "Type", Type,
            "num_of_scraps", num_of_scraps,
            "from", from
        )
    }

    /**
     * from is the only field of this event.
     */
    fun tapBackgroundColorPicker(from: String) {
        logEvent.logWithParams(
            "Background picker- tap color picker icon",
            "from", from
        )
    }

    /**
     * from is the only field. openPhotoPicker, openStickerPicker and openCanvasPicker each send
     * only from under their own names.
     */
    fun openBackgroundPicker(from: String) {
        logEvent.logWithParams(
            "Open Background Picker",
            "from", from
        )
    }

    fun openPhotoPicker(from: String) {
        logEvent.logWithParams(
            "Open photo Picker",
            "from", from
        )
    }

    fun openStickerPicker(from: String) {
        logEvent.logWithParams(
            "Open sticker Picker",
            "from", from
        )
    }

    /**
     * type before product_id, the same order as selectContentPack.
     */
    fun viewBundleDetail(type: String, product_id: String) {
        logEvent.logWithParams(
            "Store - view bundle detail",
            "type", type,
            "product_id", product_id
        )
    }

    /**
     * saved_or_shared is caller text. backNewShareMenu carries from instead.
     */
    fun doneNewShareMenu(saved_or_shared: String) {
        logEvent.logWithParams(
            "New share menu - Done",
            "saved_or_shared", saved_or_shared
        )
    }

    fun backContentSearch() {
        logEvent.log("Content search - back")
    }

    fun longPressMyCollageThumbnail() {
        logEvent.log("My Collages - long press collage thumbnail")
    }

    /**
     * A bare name event.
     */
    fun cancelSignupIn() {
        logEvent.log("Signupin cancel")
    }

    /**
     * gesture, place and type, in that order. showImageScrapMenuHint sends no fields.
     */
    fun showImageScrapMenu(
        gesture: String,
        place: String,
        type: String
    ) {
        logEvent.logWithParams(
            "Show image scrap menu",
            "gesture", gesture,
            "place", place,
            "type", type
        )
    }

    fun findFriendsPopular() {
        logEvent.log("Find friends - popular")
    }

    fun finishStartFeedVideo(card_id: String) {
        logEvent.logWithParams(
            "Start feed - finish video",
            "card_id", card_id
        )
    }

    /**
     * from is the only field. No result of the restore is attached.
     */
    fun restorePurchases(from: String) {
        logEvent.logWithParams(
            "Restore purchases",
            "from", from
        )
    }

    /**
     * term is logged as given. userSearchTerm and webSearchTerm use their own event names.
     */
    fun collageSearchTerm(term: String) {
        logEvent.logWithParams(
            "Collage search term",
            "term", term
        )
    }

    /**
     * action is caller text. The shareCollageWall* methods without parameters cover individual
     * share targets as bare names.
     */
    fun shareCollageWall(action: String) {
        logEvent.logWithParams(
            "Collage wall share collage",
            "action", action
        )
    }

    fun replayStartFeedVideo(card_id: String) {
        logEvent.logWithParams(
            "Start feed - replay video",
            "card_id", card_id
        )
    }

    /**
     * product_id, product_type and type, in that order. installBundle uses the same order.
     */
    fun deleteBundle(
        product_id: String,
        product_type: String,
        type: String
    ) {
        logEvent.logWithParams(
            "Delete bundle",
            "product_id", product_id,
            "product_type", product_type,
            "type", type
        )
    }

    /**
     * from, from_identifier and product_id. tapSubscriptionCreative uses the same three keys in
     * the same order.
     */
    fun subscriptionPurchasedProduct(
        from: String,
        from_identifier: String,
        product_id: String
    ) {
        logEvent.logWithParams(
            "Subscription - purchased product",
            "from", from,
            "from_identifier", from_identifier,
            "product_id", product_id
        )
    }

    /**
     * Three pairs follow the name. product_id is sent as given, even when the notification
     * concerns no product.
     */
    fun handleNotification(
        notification_type: String,
        activity_type: String,
        product_id: String
    ) {
        logEvent.logWithParams(
            "Handle notification",
            "notification_type", notification_type,
            "activity_type", activity_type,
            "product_id", product_id
        )
    }

    fun appEnterBackground() {
        logEvent.log("CB application enter background")
    }

    /**
     * Two pairs. The tap and purchase events add product_id after these.
     */
    fun showSubscriptionCreative(
        from: String,
        from_identifier: String
    ) {
        logEvent.logWithParams(
            "Subscription - show creative",
            "from", from,
            "from_identifier", from_identifier
        )
    }

    /**
     * The second key is sent with whatever event label the caller gives, next to type.
     */
    fun tapActivityFeedClickUrl(
        type: String,
        flurry_event: String
    ) {
        logEvent.logWithParams(
            "Activity feed - tap item click_url",
            "type", type,
            "flurry_event", flurry_event
        )
    }

    /**
     * The key here is num_of_slot, singular, while pickedGrid and changeFrameGrid use
     * num_of_slots, so these records do not share that field.
     */
    fun selectNewGridOutput(
        grid_name: String,
        num_of_slot: String,
        num_of_image: String,
        num_of_video: String
    ) {
        // Four pairs follow the name, which makes nine arguments. The image and video counts
        // arrive as text.
        logEvent.logWithParams(
            "New grid picker - select grid output",
            "grid_name", grid_name,
            "num_of_slot", num_of_slot,
            "num_of_image", num_of_image,
            "num_of_video", num_of_video
        )
    }

    fun onFacebookConnected() {
        logEvent.log("User connected with Facebook")
    }

    fun tapSlideshowPlusButton() {
        logEvent.log("Slideshow page editor - tap plus button")
    }

    /**
     * appFinishLaunch and appFirstLaunch are independent calls. This class does not know which
     * launch is the first, so the caller decides when to send each.
     */
    fun appFinishLaunch() {
        logEvent.log("CB application finish launch")
    }

    fun changePageOrder() {
        logEvent.log("Page editor - change page order")
    }

    /**
     * num_of_collages is a count as text, the same key as deleteMyCollageLongPress.
     */
    fun tapCollagePickerDone(num_of_collages: String) {
        logEvent.logWithParams(
            "Collage picker -  tap done",
            "num_of_collages", num_of_collages
        )
    }

    fun tapMagicDot() {
        logEvent.log("Tap on magic dot")
    }

    /**
     * theme, size and photo. The photo key is singular here but plural in applyTemplateFilter.
     */
    fun openFilteredTemplate(
        theme: String,
        size: String,
        photo: String
    ) {
        logEvent.logWithParams(
            "Template filter - open template",
            "theme", theme,
            "size", size,
            "photo", photo
        )
    }

    fun shareCollageWallOther() {
        logEvent.log("Collage wall share collage - Other")
    }

    fun tapExploreSearchIcon() {
        logEvent.log("Explore Page - tap search icon")
    }

    fun showEffectOriginalPhoto() {
        logEvent.log("Effect editor - show original photo")
    }

    /**
     * action is caller text. deleteCollageWallAction logs one action as a bare name.
     */
    fun shareCollageWallMoreAction(action: String) {
        logEvent.logWithParams(
            "Collage wall share collage - More action with action",
            "action", action
        )
    }

    /**
     * result and cause are two independent strings. Nothing here requires a cause when the result
     * is a success.
     */
    fun syncCollageFinished(
        result: String,
        cause: String
    ) {
        logEvent.logWithParams(
            "Sync collage - finshed",
            "result", result,
            "cause", cause
        )
    }

    /**
     * The same four keys as changeFrameGrid, without the change flags, border size or roundness.
     */
    fun pickedGrid(
        grid_name: String,
        grid_order: String,
        num_of_photos: String,
        num_of_slots: String
    ) {
        logEvent.logWithParams(
            "Picked grid",
            "grid_name", grid_name,
            "grid_order", grid_order,
            "num_of_photos", num_of_photos,
            "num_of_slots", num_of_slots
        )
    }

    fun showGdprRefusal() {
        logEvent.log("GDPR - show refusal")
    }

    /**
     * term is the raw text and is not trimmed here.
     */
    fun userSearchTerm(term: String) {
        logEvent.logWithParams(
            "User search term",
            "term", term
        )
    }

    fun cancelMyCollageLongPress() {
        logEvent.log("My collage long press - Cancel")
    }

    fun swipeCollagePreview() {
        logEvent.log("Collage preview - Swipe")
    }

    fun openMultiPickerLibraryAlbum() {
        logEvent.log("Multi-Picker - Library album")
    }

    /**
     * type before from. The text editor events share from so their records can be grouped.
     */
    fun tapTextEditColor(
        type: String,
        from: String
    ) {
        logEvent.logWithParams(
            "Text editor - tap edit color",
            "type", type,
            "from", from
        )
    }

    fun viewCollageFeaturedFeed() {
        logEvent.log("View collage featured feed")
    }

    /**
     * collage_format is the only field. showShareMenu and shareMenuOptions send the same key.
     */
    fun tapNewShareMenuSettings(collage_format: String) {
        logEvent.logWithParams(
            "New share menu - tap settings",
            "collage_format", collage_format
        )
    }

    /**
     * cutout_detected is text, so a Boolean arrives as "true" or "false". recipe follows it.
     */
    fun addMagicCutoutPhoto(
        cutout_detected: String,
        recipe: String
    ) {
        logEvent.logWithParams(
            "Magic cutout template - add photo",
            "cutout_detected", cutout_detected,
            "recipe", recipe
        )
    }

    /**
     * The same keys and order as deleteBundle; only the event name differs.
     */
    fun installBundle(
        product_id: String,
        product_type: String,
        type: String
    ) {
        logEvent.logWithParams(
            "Install bundle",
            "product_id", product_id,
            "product_type", product_type,
            "type", type
        )
    }

    fun tapDrasaLorBack() {
        logEvent.log("Collage editor - back button")
    }

    /**
     * from, type and term, in that order. enterContentSearch sent only from.
     */
    fun searchContent(
        from: String,
        type: String,
        term: String
    ) {
        logEvent.logWithParams(
            "Content search - search",
            "from", from,
            "type", type,
            "term", term
        )
    }

    /**
     * from is the only field. inviteFriendsDoneEmail and inviteFriendsDoneMessage send none.
     */
    fun inviteFriendsDone(from: String) {
        logEvent.logWithParams(
            "Invite friends done",
            "from", from
        )
    }

    fun createCollageFromOwnProfileButton() {
        logEvent.log("Own profile - Create collage")
    }

    /**
     * Three pairs, in the same order as subscriptionPurchasedProduct.
     */
    fun tapSubscriptionCreative(
        from: String,
        from_identifier: String,
        product_id: String
    ) {
        logEvent.logWithParams(
            "Subscription - tap creative",
            "from", from,
            "from_identifier", from_identifier,
            "product_id", product_id
        )
    }

    /**
     * option is the only field of this event.
     */
    fun tapSlideshowMenuOption(option: String) {
        logEvent.logWithParams(
            "Slideshow page editor - tap menu option",
            "option", option
        )
    }

    /**
     * font_name and category. previewFontCategory uses "name" instead for the category.
     */
    fun pickFont(
        font_name: String,
        category: String
    ) {
        logEvent.logWithParams(
            "Font Picker - picked font",
            "font_name", font_name,
            "category", category
        )
    }

    /**
     * Nine values, and is_vip is placed between animation and decoration. Keep the call order in
     * step with this list, since every parameter is a String.
     */
    fun previewFastModeOutput(
        layout_algorithm: String,
        type: String,
        picker_size: String,
        canvas: String,
        order: String,
        animation: String,
        is_vip: String,
        decoration: String,
        recipe: String
    ) {
        // Nine pairs follow the name, which makes nineteen arguments.
        logEvent.logWithParams(
            "Fast mode - preview output",
            "layout_algorithm", layout_algorithm,
            "type", type,
            "picker_size", picker_size,
            "canvas", canvas,
            "order", order,
            "animation", animation,
            "is_vip", is_vip,
            "decoration", decoration,
            "recipe", recipe
        )
    }

    fun deleteCollageWallAction() {
        logEvent.log("Collage wall share collage - More action delete")
    }

    fun facebookLoginPhotoPicker() {
        logEvent.log("Facebook login - fb photo picker")
    }

    fun deleteRecentTemplateSearchTerm() {
        logEvent.log("Template search - delete recent term")
    }

    fun viewGalleryCollage() {
        logEvent.log("View gallery collage")
    }

    /**
     * signedin_state is the only field. profileClickUser carries the profile instead.
     */
    fun profileClick(signedin_state: String) {
        logEvent.logWithParams(
            "Profile click",
            "signedin_state", signedin_state
        )
    }

    /**
     * Ten string values, from font to spacing, with from last. A positional call must follow this
     * order exactly, because nothing catches two swapped Strings.
     */
    fun finishTextEditor(
        font_name: String,
        font_color: String,
        font_background_color: String,
        alignment: String,
        outline: String,
        foreground_color: String,
        background_color: String,
        curve: String,
        spacing: String,
        from: String
    ) {
        // Ten pairs follow the name, which makes twenty-one arguments.
        logEvent.logWithParams(
            "Text editor - finish",
            "font_name", font_name,
            "font_color", font_color,
            "font_background_color", font_background_color,
            "alignment", alignment,
            "outline", outline,
            "foreground_color", foreground_color,
            "background_color", background_color,
            "curve", curve,
            "spacing", spacing,
            "from", from
        )
    }

    fun tapNewShareMenuPreview() {
        logEvent.log("New share menu - tap preview")
    }

    fun changeTextFormat(type: String) {
        logEvent.logWithParams(
            "Change text format",
            "type", type
        )
    }

    /**
     * gesture is the only field of this event.
     */
    fun closeZenmeLix(gesture: String) {
        logEvent.logWithParams(
            "Store - close preview",
            "gesture", gesture
        )
    }

    /**
     * Seven values, starting with gesture and type. previewMultipageThumbnail takes an overlapping
     * set in a different order.
     */
    fun previewTemplateThumbnail(
        gesture: String,
        type: String,
        from: String,
        collage_id: String,
        template_category: String,
        is_animated: String,
        recipe: String
    ) {
        // Seven pairs follow the name, which makes fifteen arguments.
        logEvent.logWithParams(
            "Template thumbnail - preview template",
            "gesture", gesture,
            "type", type,
            "from", from,
            "collage_id", collage_id,
            "template_category", template_category,
            "is_animated", is_animated,
            "recipe", recipe
        )
    }

    fun showWatermarkIapDescription(from: String) {
        logEvent.logWithParams(
            "Watermark - show IAP description",
            "from", from
        )
    }

    fun echoPostSucceeded() {
        logEvent.log("Echo editor - post success")
    }

    fun tapMoreHelp() {
        logEvent.log("Tap more help")
    }

    fun clickTextMoreTab() {
        logEvent.log("Text editor - click more tab")
    }

    /**
     * from is the only field. backStickerStore carries to and action.
     */
    fun enterStickerStore(from: String) {
        logEvent.logWithParams(
            "Sticker store - enter",
            "from", from
        )
    }

    /**
     * The same ten parameters, in the same order, as postedOrSavedCollage. Both methods can be fed
     * from one set of collage counts, each formatted as text, such as "3" texts.
     */
    fun tapCollageExportButton(
        collage_style: String,
        num_of_image_scraps: String,
        num_of_stickers: String,
        num_of_texts: String,
        background_type: String,
        canvas: String,
        num_of_doodle: String,
        collage_format: String,
        animation: String,
        num_of_videos: String
    ) {
        // Ten pairs follow the name, which makes twenty-one arguments.
        logEvent.logWithParams(
            "Collage editor - export button",
            "collage_style", collage_style,
            "num_of_image_scraps", num_of_image_scraps,
            "num_of_stickers", num_of_stickers,
            "num_of_texts", num_of_texts,
            "background_type", background_type,
            "canvas", canvas,
            "num_of_doodle", num_of_doodle,
            "collage_format", collage_format,
            "animation", animation,
            "num_of_videos", num_of_videos
        )
    }

    fun changeTextColor() {
        logEvent.log("Text editor - change text color")
    }

    /**
     * action is the only field of this event.
     */
    fun bringScrapToFront(action: String) {
        logEvent.logWithParams(
            "Bring scrap to front",
            "action", action
        )
    }

    /**
     * bundle_name is forwarded unchanged.
     */
    fun bundleBannerClicked(bundle_name: String) {
        logEvent.logWithParams(
            "Bundle banner was clicked",
            "bundle_name", bundle_name
        )
    }

    fun tapStoreManage() {
        logEvent.log("Store - tap manage")
    }

    /**
     * from is the only field of this event.
     */
    fun openRenreNex(from: String) {
        logEvent.logWithParams(
            "Open RenreNex",
            "from", from
        )
    }

    fun gdprTermsOfService(from: String) {
        logEvent.logWithParams(
            "GDPR - tap TOS",
            "from", from
        )
    }

    fun changeTextFont() {
        logEvent.log("Text editor - change font")
    }

    /**
     * product_type is the only field. The preview and buy events add the ids and type.
     */
    fun useStoreProduct(product_type: String) {
        logEvent.logWithParams(
            "Store - use product",
            "product_type", product_type
        )
    }

    /**
     * tap is caller text under the shared "tap" key.
     */
    fun changeLayerMode(tap: String) {
        logEvent.logWithParams(
            "Layer mode - changed layer",
            "tap", tap
        )
    }

    /**
     * max_index is a number passed as text, such as "7".
     */
    fun browseFastModeOutput(max_index: String) {
        logEvent.logWithParams(
            "Fast mode - browse output",
            "max_index", max_index
        )
    }

    fun clickTextBackgroundColor() {
        logEvent.log("Text editor - click text background color")
    }

    /**
     * from is the only field of this event.
     */
    fun dismissCollageMenu(from: String) {
        logEvent.logWithParams(
            "Collage menu - dismiss",
            "from", from
        )
    }

    fun backMagicPhoto() {
        logEvent.log("Magic photo - back")
    }

    /**
     * gesture is the only field. tapCreateStickerStore sends the same key.
     */
    fun tapCreateTelveRen(gesture: String) {
        logEvent.logWithParams(
            "Create screen - My Collages",
            "gesture", gesture
        )
    }

    /**
     * from, product_id, type and product_type. buyStoreProduct puts button in front of the same
     * four.
     */
    fun previewStoreProduct(
        from: String,
        product_id: String,
        type: String,
        product_type: String
    ) {
        logEvent.logWithParams(
            "Store - preview product",
            "from", from,
            "product_id", product_id,
            "type", type,
            "product_type", product_type
        )
    }

    /**
     * original_time and trim_time are caller text. trim and sound carry flags as strings, and
     * nothing here checks trim_time against original_time.
     */
    fun pressVideoPickerDone(
        original_time: String,
        trim: String,
        trim_time: String,
        sound: String
    ) {
        logEvent.logWithParams(
            "Video picker - press done",
            "original_time", original_time,
            "trim", trim,
            "trim_time", trim_time,
            "sound", sound
        )
    }

    fun shareCollageWallInstagram() {
        logEvent.log("Collage wall share collage - Instagram")
    }

    fun closeSubscriptionCreative() {
        logEvent.log("Subscription - close creative")
    }

    /**
     * tap and status, in that order.
     */
    fun editTelveRen(
        tap: String,
        status: String
    ) {
        logEvent.logWithParams(
            "My Collages - Edit",
            "tap", tap,
            "status", status
        )
    }

    /**
     * Five pairs. video_length is text, so its unit is whatever the caller writes.
     */
    fun shareMenuOptions(
        tap: String,
        collage_format: String,
        collage_output_format: String,
        video_length: String,
        recipe: String
    ) {
        logEvent.logWithParams(
            "Share menu options",
            "tap", tap,
            "collage_format", collage_format,
            "collage_output_format", collage_output_format,
            "video_length", video_length,
            "recipe", recipe
        )
    }

    fun resizeGrid() {
        logEvent.log("Resize grid")
    }

    fun showStickIcon() {
        logEvent.log("Show stick icon")
    }

    /**
     * name, filter_name and overlay_name. enterEffectEdit sends only name.
     */
    fun finishEffectEdit(
        name: String,
        filter_name: String,
        overlay_name: String
    ) {
        logEvent.logWithParams(
            "Effect editor - finish edit",
            "name", name,
            "filter_name", filter_name,
            "overlay_name", overlay_name
        )
    }

    fun skipNewTorviVex() {
        logEvent.log("New grid picker - skip")
    }

    fun shareCollageWallPhotoLibrary() {
        logEvent.log("Collage wall share collage - Photo Library")
    }

    fun dismissTelveRenAlert(action: String) {
        logEvent.logWithParams(
            "My Collages - dismiss alert",
            "action", action
        )
    }

    /**
     * size is caller text. changeCanvasSize and changeLayoutPickerSize use the same key under
     * their own names.
     */
    fun changeCollageMenuCanvasSize(size: String) {
        logEvent.logWithParams(
            "Collage menu - change canvas size",
            "size", size
        )
    }

    fun appFirstLaunch() {
        logEvent.log("CB application finish launch first time")
    }

    fun addPage() {
        logEvent.log("Page editor - add page")
    }

    /**
     * Four pairs follow the name, which makes nine arguments. adjust and crop are caller text.
     */
    fun applyEffect(
        filter_name: String,
        adjust: String,
        crop: String,
        overlay_name: String
    ) {
        logEvent.logWithParams(
            "Effect editor - apply",
            "filter_name", filter_name,
            "adjust", adjust,
            "crop", crop,
            "overlay_name", overlay_name
        )
    }

    fun tapWebSearchRelatedTerm() {
        logEvent.log("Tap Web Search Related Term")
    }

    /**
     * from is the only field of this event.
     */
    fun finishCameraPage(from: String) {
        logEvent.logWithParams(
            "Camera page - finish",
            "from", from
        )
    }

    fun showGdprConsent() {
        logEvent.log("GDPR - show consent")
    }

    fun openCanvasPicker(from: String) {
        logEvent.logWithParams(
            "Open canvas picker",
            "from", from
        )
    }

    fun onGooglePhotosDisconnected() {
        logEvent.log("User disconnected Google Photos")
    }

    fun openCollage() {
        logEvent.log("Open collage")
    }

    /**
     * promotion_id and from. tapBanner uses the same keys in the same order.
     */
    fun showBanner(
        promotion_id: String,
        from: String
    ) {
        logEvent.logWithParams(
            "Show Banner",
            "promotion_id", promotion_id,
            "from", from
        )
    }

    fun tapGdprConsentButton(action: String) {
        logEvent.logWithParams(
            "GDPR - tap consent button",
            "action", action
        )
    }

    /**
     * from, type, card_id and placement. tapCard inserts button second.
     */
    fun showCard(
        from: String,
        type: String,
        card_id: String,
        placement: String
    ) {
        logEvent.logWithParams(
            "Show card",
            "from", from,
            "type", type,
            "card_id", card_id,
            "placement", placement
        )
    }

    fun tapContentSearchSeeAllPacks() {
        logEvent.log("Content search - tap see all packs")
    }

    fun tapGdprPrivacyPolicy(from: String) {
        logEvent.logWithParams(
            "GDPR - tap privacy policy",
            "from", from
        )
    }

    fun openTorviVex(from: String) {
        logEvent.logWithParams(
            "Open Grid Picker",
            "from", from
        )
    }

    /**
     * session is caller text. tapFacebookPopup sends no fields.
     */
    fun showFacebookPopup(session: String) {
        logEvent.logWithParams(
            "Show facebook pop up",
            "session", session
        )
    }

    fun changeCanvasSize(size: String) {
        logEvent.logWithParams(
            "Change canvas size",
            "size", size
        )
    }

    fun showTemplateFilterNoResults() {
        logEvent.log("Template filter - show no results")
    }

    /**
     * type, template_category and from, in that order.
     */
    fun openTemplateCategory(
        type: String,
        template_category: String,
        from: String
    ) {
        logEvent.logWithParams(
            "Template - open category",
            "type", type,
            "template_category", template_category,
            "from", from
        )
    }

    fun clickCollageWallContests() {
        logEvent.log("Click collage wall segment - contests")
    }

    fun showRestorePopup() {
        logEvent.log("Create screen - show restore popup")
    }

    /**
     * from is the only field of this event.
     */
    fun deleteCollage(from: String) {
        logEvent.logWithParams(
            "Delete collage",
            "from", from
        )
    }

    fun viewOtherProfileEchoes() {
        logEvent.log("Other profile - echoes")
    }

    /**
     * signedin_state is the only field of this event.
     */
    fun viewSingleCollage(signedin_state: String) {
        logEvent.logWithParams(
            "Single collage",
            "signedin_state", signedin_state
        )
    }

    fun openPreviewedTemplate(from: String) {
        logEvent.logWithParams(
            "Template preview - open template",
            "from", from
        )
    }

    fun tapCreateGridIcon() {
        logEvent.log("Create screen - tap grid icon")
    }

    /**
     * profile_following is a count as text. The own-profile version uses the same key.
     */
    fun viewOtherProfileFollowing(profile_following: String) {
        logEvent.logWithParams(
            "Other profile - following",
            "profile_following", profile_following
        )
    }

    fun showImageScrapMenuHint() {
        logEvent.log("Image scrap menu - show hint")
    }

    fun tapCreateMoreOptions() {
        logEvent.log("Create Screen - tap more options button")
    }

    fun viewOtherProfilePosts(profile_posts: String) {
        logEvent.logWithParams(
            "Other profile - posts",
            "profile_posts", profile_posts
        )
    }

    /**
     * from, term and filter. The term text is sent as typed.
     */
    fun searchTemplates(
        from: String,
        term: String,
        filter: String
    ) {
        logEvent.logWithParams(
            "Template search - search",
            "from", from,
            "term", term,
            "filter", filter
        )
    }

    fun tapTemplateSearchClearTerm() {
        logEvent.log("Template search - tap clear term")
    }

    /**
     * type is the only field. editClipPickerOutput uses output_style instead.
     */
    fun editClipPicker(type: String) {
        logEvent.logWithParams(
            "Clip picker - edit",
            "type", type
        )
    }

    fun newCollageFromOwnProfile() {
        logEvent.log("Own profile - new collage")
    }

    fun inviteFriendsDoneEmail() {
        logEvent.log("Invite friends done - Email")
    }

    fun inviteFriendsDoneMessage() {
        logEvent.log("Invite friends done - Message")
    }

    /**
     * outcome is caller text. ownProfileChangePictureSuccess is a separate bare name event.
     */
    fun ownProfileChangePictureOutcome(outcome: String) {
        logEvent.logWithParams(
            "Own profile - Change picture outcome",
            "outcome", outcome
        )
    }

    fun tapCreateStickerStore(gesture: String) {
        logEvent.logWithParams(
            "Create screen - Sticker store",
            "gesture", gesture
        )
    }

    fun ownProfileChangePictureSuccess() {
        logEvent.log("Own profile - Change picture success")
    }

    fun viewOwnProfileEchoes() {
        logEvent.log("Own profile - echoes")
    }

    fun enterTextEditorFromShortcut() {
        logEvent.log("Text editor - enter from shortcut")
    }

    fun tapEchoesListEchoButton(from_feed: String) {
        logEvent.logWithParams(
            "Echoes list - tap echo button",
            "from_feed", from_feed
        )
    }

    fun viewOwnProfileFollowers(profile_followers: String) {
        logEvent.logWithParams(
            "Own profile - followers",
            "profile_followers", profile_followers
        )
    }

    fun viewOwnProfileFollowing(profile_following: String) {
        logEvent.logWithParams(
            "Own profile - following",
            "profile_following", profile_following
        )
    }

    /**
     * type is the only field. echoPostSucceeded is logged separately, as a bare name.
     */
    fun postEcho(type: String) {
        logEvent.logWithParams(
            "Echo editor - post",
            "type", type
        )
    }

    fun viewOwnProfileLikes(profile_likes: String) {
        logEvent.logWithParams(
            "Own profile - likes",
            "profile_likes", profile_likes
        )
    }

    fun changeLayoutPickerSize(size: String) {
        logEvent.logWithParams(
            "Layout picker - change picker size",
            "size", size
        )
    }

    /**
     * button, from and status, in that order. tapCollageOptions drops from.
     */
    fun showCollageOptions(
        button: String,
        from: String,
        status: String
    ) {
        logEvent.logWithParams(
            "Show collage options",
            "button", button,
            "from", from,
            "status", status
        )
    }

    fun tapCollagePageIndicator() {
        logEvent.log("Collage editor - tap page indicator")
    }

    fun viewSingleCollageEcho() {
        logEvent.log("Single collage - view echo")
    }

    fun likeSignupOutcome(outcome: String) {
        logEvent.logWithParams(
            "Like - signup with outcome",
            "outcome", outcome
        )
    }

    /**
     * Five pairs follow the name, with button first, which makes eleven arguments.
     */
    fun buyStoreProduct(
        button: String,
        from: String,
        product_id: String,
        type: String,
        product_type: String
    ) {
        logEvent.logWithParams(
            "Store - buy product",
            "button", button,
            "from", from,
            "product_id", product_id,
            "type", type,
            "product_type", product_type
        )
    }

    /**
     * Only from_feed is sent. There is no double_tap key, unlike likeCollage.
     */
    fun unlikeCollage(from_feed: String) {
        logEvent.logWithParams(
            "Unlike collage",
            "from_feed", from_feed
        )
    }

    fun tapCollageUndo() {
        logEvent.log("Collage editor - undo button")
    }

    fun showGlobalFeed() {
        logEvent.log("Activity Feed - show global feed")
    }

    /**
     * button is the only field of this event.
     */
    fun tapCollageAnimationPreview(button: String) {
        logEvent.logWithParams(
            "Collage editor - tap animation preview button",
            "button", button
        )
    }

    fun enterEffectEdit(name: String) {
        logEvent.logWithParams(
            "Effect editor - enter edit",
            "name", name
        )
    }

    fun showSaveEditsDialog() {
        logEvent.log("Collage editor - show save edits dialogue")
    }

    fun previewPickerPhoto() {
        logEvent.log("Photo picker - preview photo")
    }

    /**
     * from is the only field. adderMenu adds action in front of from.
     */
    fun showAdderMenu(from: String) {
        logEvent.logWithParams(
            "Show adder menu",
            "from", from
        )
    }

    /**
     * button and from, in that order.
     */
    fun backupTelveRen(
        button: String,
        from: String
    ) {
        logEvent.logWithParams(
            "My Collages - backup collages",
            "button", button,
            "from", from
        )
    }

    /**
     * product_type, product_id and type. This order differs from the store product events, where
     * product_id comes before type and product_type comes last.
     */
    fun buyPickerProduct(
        product_type: String,
        product_id: String,
        type: String
    ) {
        logEvent.logWithParams(
            "Picker - buy product",
            "product_type", product_type,
            "product_id", product_id,
            "type", type
        )
    }

    /**
     * button, style and from. cancelMisaRoPicker sends no fields.
     */
    fun finishMisaRoPicker(
        button: String,
        style: String,
        from: String
    ) {
        logEvent.logWithParams(
            "Style transfer picker - finish",
            "button", button,
            "style", style,
            "from", from
        )
    }

    fun admobInterstitialClicked() {
        logEvent.log("Admob - interstitial clicked")
    }

    /**
     * The same keys and order as buyPickerProduct.
     */
    fun previewPickerProduct(
        product_type: String,
        product_id: String,
        type: String
    ) {
        logEvent.logWithParams(
            "Picker - preview product",
            "product_type", product_type,
            "product_id", product_id,
            "type", type
        )
    }

    fun tapWebImageAttribution() {
        logEvent.log("Web image - tap attribution")
    }

    fun admobInterstitialShown() {
        logEvent.log("Admob - interstitial shown")
    }

    fun dismissTelveRenBanner() {
        logEvent.log("My Collages - dismiss banner")
    }

    /**
     * image_url is forwarded as given, and from follows it.
     */
    fun pickSticker(
        image_url: String,
        from: String
    ) {
        logEvent.logWithParams(
            "Pick sticker",
            "image_url", image_url,
            "from", from
        )
    }

    fun findFriendsLoginFacebook() {
        logEvent.log("Find friends - login to Facebook")
    }

    /**
     * The same ten parameters as tapCollageExportButton, so the counts logged at export and at
     * post or save line up field for field.
     */
    fun postedOrSavedCollage(
        collage_style: String,
        num_of_image_scraps: String,
        num_of_stickers: String,
        num_of_texts: String,
        background_type: String,
        canvas: String,
        num_of_doodle: String,
        collage_format: String,
        animation: String,
        num_of_videos: String
    ) {
        // Ten pairs follow the name, which makes twenty-one arguments.
        logEvent.logWithParams(
            "Posted or saved collage",
            "collage_style", collage_style,
            "num_of_image_scraps", num_of_image_scraps,
            "num_of_stickers", num_of_stickers,
            "num_of_texts", num_of_texts,
            "background_type", background_type,
            "canvas", canvas,
            "num_of_doodle", num_of_doodle,
            "collage_format", collage_format,
            "animation", animation,
            "num_of_videos", num_of_videos
        )
    }

    /**
     * from is the only field of this event.
     */
    fun triggerFacebookLogin(from: String) {
        logEvent.logWithParams(
            "Trigger facebook login",
            "from", from
        )
    }

    /**
     * profile is caller text under the "profile" key.
     */
    fun profileClickUser(profile: String) {
        logEvent.logWithParams(
            "Profile click - user",
            "profile", profile
        )
    }

    fun tapMyCollageThumbnail() {
        logEvent.log("My Collages - tap collage thumbnail")
    }

    /**
     * Seven pairs follow the name, which makes fifteen arguments. price and currency are separate
     * strings, so a price of 2.99 in a given currency is sent as two fields.
     */
    fun iapPurchasedProduct(
        product_id: String,
        type: String,
        num_purchases: String,
        from: String,
        list: String,
        price: String,
        currency: String
    ) {
        logEvent.logWithParams(
            "IAP - purchased product",
            "product_id", product_id,
            "type", type,
            "num_purchases", num_purchases,
            "from", from,
            "list", list,
            "price", price,
            "currency", currency
        )
    }

    fun shareCollageWallEmail() {
        logEvent.log("Collage wall share collage - Email")
    }

    fun findFriendsInviteOther() {
        logEvent.log("Find friends - Invite other")
    }

    fun shareCollageWallFacebook() {
        logEvent.log("Collage wall share collage - Facebook")
    }

    /**
     * outcome is the only field of this event.
     */
    fun reportCollageWallCollage(outcome: String) {
        logEvent.logWithParams(
            "Collage wall share collage - Report collage",
            "outcome", outcome
        )
    }

    fun tapBanner(
        promotion_id: String,
        from: String
    ) {
        logEvent.logWithParams(
            "Tap Banner",
            "promotion_id", promotion_id,
            "from", from
        )
    }

    /**
     * Five pairs. button comes second, after from, unlike showCard.
     */
    fun tapCard(
        from: String,
        button: String,
        type: String,
        card_id: String,
        placement: String
    ) {
        logEvent.logWithParams(
            "Tap card",
            "from", from,
            "button", button,
            "type", type,
            "card_id", card_id,
            "placement", placement
        )
    }

    /**
     * The category goes under "name", not "category" as in pickFont.
     */
    fun previewFontCategory(name: String) {
        logEvent.logWithParams(
            "Font picker - preview category",
            "name", name
        )
    }

    fun gdprBackToConsent() {
        logEvent.log("GDPR - back to consent")
    }

    /**
     * tap is the only field of this event.
     */
    fun shareFromMore(tap: String) {
        logEvent.logWithParams(
            "Share from more",
            "tap", tap
        )
    }

    /**
     * The last event in the class, a bare name sent with the one-argument log call.
     */
    fun tapLikersButton() {
        logEvent.log("Tap likers button")
    }

}
