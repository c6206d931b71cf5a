package com.renriren.eprocurement.tools.c4t.preparation.utils;

import javax.swing.ImageIcon;

/**
 * Class that contains the images of the c4t.
 */
public class ImageC4TUtils {

    private static ImageC4TUtils instance = null;

    private static ImageIcon[] toolbarIcons;

    private static ImageIcon[] icons;

    private static ImageIcon[] panelIcons;

    private static ImageIcon[] treeIcons;

    private static ImageIcon applicationIcon;

    private static String appImagePath = "images/ep.png";

    private static String imageFolder = "images/16x16/";

    private static String imageFolderToolbar = "images/16x16/toolbar/";
    private static String imageFolderPanelUtils = "images/16x16/common/";
    private static String imageTreeFolder = "images/16x16/tree/";
    /**
     * Callers pass positions in this array to getImageIcon, so inserting or reordering entries
     * changes which icon every caller gets.
     */
    private static String[] images = {"folder_open.png",
                                      "3floppy_unmount.png", "brief_16.png",
                                      "yellow_submarine.png",
                                      "criterion-16x16.jpg",
                                      "envelope-16x16.gif",
                                      "label-16x16.jpg", "section-16x16.jpg",
                                      "about_picture.gif",
                                      "information.png"};
    /**
     * The positions are indices for getImageIconToolbar; for example, 0 is close.png and 13 is
     * config.png.
     */
    private static String[] imagesToolbar = {"close.png",
                                             "create_acrobatacrobat.png",
                                             "create_package.png", "el.png",
                                             "en.png", "help.png",
                                             "information.png",
                                             "new.png",
                                             "open.png",
                                             "save_as.png", "save.png",
                                             "validate.png", "upload.jpg",
                                             "config.png"};

    private static String[] imagesPanel = {"pass.png", "not_pass.png",
                                           "calendar.png",
                                           "parent_directory.png",
                                           "sub_directory.png"};

    /**
     * Positions 1–4, 5–8 and 9–12 load the same four files, so different indices show the same
     * picture. Keep the list length and order, because callers address icons by index.
     */
    private static String[] imagesTree = {"folder.png",
                                          "incomplete_without_criterion.png",
                                          "incomplete_with_criterion.png",
                                          "complete_without_criterion.png",
                                          "complete_with_criterion.png",
                                          "incomplete_without_criterion.png",
                                          "incomplete_with_criterion.png",
                                          "complete_without_criterion.png",
                                          "complete_with_criterion.png",
                                          "incomplete_without_criterion.png",
                                          "incomplete_with_criterion.png",
                                          "complete_without_criterion.png",
                                          "complete_with_criterion.png",
                                          "incomplete_criterion.png",
                                          "complete_criterion.png",
                                          "calendar-empty.png",
                                          "calendar.png"};

    /**
     * It is used for the application icon
     *
     * @return the application icon
     */
    public static ImageIcon getApplicationIcon() {

        // Each icon set is loaded on first use and then cached in its static field until a setter
        // replaces it.
        if (applicationIcon == null) {
            ClassLoader classLoader = ImageC4TUtils.class.getClassLoader();
            // The image must exist on the classpath at appImagePath, because the URL from
            // getResource is passed straight to ImageIcon.
            ImageIcon applicationIconTmp = new ImageIcon(
                    classLoader.getResource(appImagePath));
            setApplicationIcons(applicationIconTmp);
        }

        return applicationIcon;
    }

    /**
     * It is used for the toolbar icons
     *
     * @param position index of the icon
     * @return the toolbar icon
     */
    public static ImageIcon getImageIconToolbar(int position) {
        // A position outside 0–13 throws ArrayIndexOutOfBoundsException.
        return getToolbarIcons()[position];
    }

    /**
     * For all other cases of buttons
     *
     * @param position index of the icon
     * @return the icon
     */
    public static ImageIcon getImageIcon(int position) {
        return getIcons()[position];
    }

    /**
     * The icons used in panels
     *
     * @param position index of the icon
     * @return the panel icon
     */
    public static ImageIcon getImageIconPanel(int position) {

        if (panelIcons == null) {
            ImageIcon[] iconsPanelTmp =
                    assignIcons(imageFolderPanelUtils, imagesPanel);
            setPanelIcons(iconsPanelTmp);
        }

        // Valid positions run from 0 to 4, following imagesPanel.
        return panelIcons[position];
    }

    /**
     * The icons used in the tree
     *
     * @param position index of the icon
     * @return the tree icon
     */
    public static ImageIcon getImageTreeIcon(int position) {

        if (treeIcons == null) {
            ImageIcon[] treeIconsTmp =
                    assignIcons(imageTreeFolder, imagesTree);
            setTreeIcons(treeIconsTmp);
        }
        // Valid positions run from 0 to 16, following imagesTree.
        return treeIcons[position];
    }

    /**
     * @return the toolbarIcons
     */
    public static ImageIcon[] getToolbarIcons() {

        if (toolbarIcons == null) {
            ImageIcon[] toolbarIconsTmp =
                    assignIcons(imageFolderToolbar, imagesToolbar);
            setToolbarIcons(toolbarIconsTmp);
        }

        return toolbarIcons;
    }

    /**
     * @return the icons
     */
    public static ImageIcon[] getIcons() {
        if (icons == null) {
            ImageIcon[] iconsTmp = assignIcons(imageFolder, images);
            setIcons(iconsTmp);
        }
        return icons;
    }

    /**
     * Assign the array of icons with the iconnames starting from the given
     * resouce path
     *
     * @param ressourcePath folder of the icons in the classpath
     * @param iconNames file names of the icons
     * @return the loaded icons
     */
    protected static ImageIcon[] assignIcons(String ressourcePath,
            String[] iconNames) {
        // The result has the same length and order as iconNames, so indices in the name array
        // carry over to the icons.
        ImageIcon[] result = new ImageIcon[iconNames.length];

        ClassLoader classLoader = ImageC4TUtils.class.getClassLoader();

        int i = 0;
        for (String name : iconNames) {
            // Each name is resolved relative to ressourcePath, which therefore must end with "/".
            result[i] = new ImageIcon(classLoader.getResource(ressourcePath
                    + name));

            i += 1;
        }

        return result;
    }

    /**
     * @param toolbarIcons the toolbarIcons to set
     */
    public static void setToolbarIcons(ImageIcon[] toolbarIcons) {
        // An array set here is returned as-is by later getters and is never reloaded from the name
        // list.
        ImageC4TUtils.toolbarIcons = toolbarIcons;
    }

    /**
     * @param icons the icons to set
     */
    public static void setIcons(ImageIcon[] icons) {
        ImageC4TUtils.icons = icons;
    }

    /**
     * @return the iconsPanel
     */
    public static ImageIcon[] getPanelIcons() {
        // This returns null until getImageIconPanel has run once, because this getter does not
        // load the icons.
        return panelIcons;
    }

    /**
     * @param iconsPanel the iconsPanel to set
     */
    public static void setPanelIcons(ImageIcon[] iconsPanel) {
        panelIcons = iconsPanel;
    }

    /**
     * @return the treeIcons
     */
    public static ImageIcon[] getTreeIcons() {
        // This returns null until getImageTreeIcon has run once, because this getter does not load
        // the icons.
        return treeIcons;
    }

    /**
     * @param treeIcons the treeIcons to set
     */
    public static void setTreeIcons(ImageIcon[] treeIcons) {
        ImageC4TUtils.treeIcons = treeIcons;
    }

    /**
     * @param applicationIcon the applicationIcon to set
     */
    public static void setApplicationIcons(ImageIcon applicationIcon) {
        ImageC4TUtils.applicationIcon = applicationIcon;
    }

}
