package com.LorlaRel.ReverseCameraReverseVideo.Model;

import com.LorlaRel.ReverseCameraReverseVideo.R;

/**
 * Texts and images of the rating panel in VideoPlayer (index 0 bad, 1 good, 2 excellent) and the
 * entries of its "more apps" row.
 */
public class RateModel {

    public static String[] infoTitles = {"We are sorry", "Thanks!", "Great!"};

    public static String[] infoDescriptions = {"Tell us what went wrong", "How can we do better?", "Please rate us in the store"};

    public static String[] rateButtonTexts = {"Send feedback", "Send suggestion", "Rate now"};

    public static int[] rateImages = {R.drawable.rate_icon_feedback, R.drawable.rate_icon_feedback, R.drawable.rate_icon_store};

    public static int[] rateBackgrounds = {R.drawable.rate_bg_bad, R.drawable.rate_bg_good, R.drawable.rate_bg_excellent};

    // Placeholders: they name no real product.
    public static String[] appNames = {"Photo Tool", "Music Tool", "Notes Tool"};

    public static int[] appIcons = {R.drawable.app_icon_1, R.drawable.app_icon_2, R.drawable.app_icon_3};

    public static String[] appPackages = {"com.example.phototool", "com.example.musictool", "com.example.notestool"};
}
