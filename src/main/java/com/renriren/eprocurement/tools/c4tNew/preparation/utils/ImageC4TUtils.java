/*
 * Loads Swing icons from the classpath and caches them in static arrays, one per image folder,
 * plus a single application icon. assignIcons builds each array on first request in the order of
 * its name list, so callers pick an icon by its position in that list. The set methods replace a
 * cache directly, and a getter then returns the stored array instead of loading again.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.utils;

import javax.swing.ImageIcon;

public class ImageC4TUtils
{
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
     * Positions here are the indices passed to getImageIcon; reordering or inserting names shifts
     * what every caller receives.
     */
    private static String[] images = { "folder_open.png", "3floppy_unmount.png", "brief_16.png",
            "yellow_submarine.png", "criterion-16x16.jpg", "envelope-16x16.gif",
          "label-16x16.jpg", "section-16x16.jpg", "about_picture.gif", "information.png", "arrow_nav.gif", "arrow_nav_down.gif", "calculate.png"};

    /**
     * Read through getImageIconToolbar, e.g. position 5 resolves to images/16x16/toolbar/help.png.
     */
    private static String[] imagesToolbar = { "close.png", "create_acrobatacrobat.png",
            "create_package.png", "el.png", "en.png", "help.png", "information.png", "new.png",
            "open.png", "save_as.png", "save.png", "validate.png", "upload.png", "asterix.png",
            "weight.png", "limit.png", "file_attach.png", "file_remove.png", "open_big.png",
            "save_big.png", "create_package_big.png", "upload_big.png", "open_small.png", "plus.png" };

    private static String[] imagesPanel = { "pass.png", "not_pass.png", "calendar.png",
            "parent_directory.png", "sub_directory.png", "message_success.png", "copy.png" };
    
    /**
     * Several names repeat, so positions 1, 5 and 9 each load incomplete_without_criterion.png as
     * a separate ImageIcon; each position still needs its own entry so that index lookups line up.
     */
    private static String[] imagesTree = { "folder.png", "incomplete_without_criterion.png",
            "incomplete_with_criterion.png", "complete_without_criterion.png",
            "complete_with_criterion.png", "incomplete_without_criterion.png",
            "incomplete_with_criterion.png", "complete_without_criterion.png",
            "complete_with_criterion.png", "incomplete_without_criterion.png",
            "incomplete_with_criterion.png", "complete_without_criterion.png",
            "complete_with_criterion.png", "incomplete_criterion.png", "complete_criterion.png",
            "calendar-empty.png", "calendar.png", "status_pass.gif", "status_pass-not.gif" };

    /**
     * Loads images/ep.png through the class loader on the first call and returns the same icon on
     * later calls.
     */
    public static ImageIcon getApplicationIcon()
    {
        if (applicationIcon == null)
        {
            ClassLoader classLoader = ImageC4TUtils.class.getClassLoader();
            ImageIcon applicationIconTmp = new ImageIcon(classLoader.getResource(appImagePath));
            setApplicationIcons(applicationIconTmp);
        }
        return applicationIcon;
    }

    /**
     * A position outside the name list throws ArrayIndexOutOfBoundsException, as it does in the
     * other position getters.
     */
    public static ImageIcon getImageIconToolbar(int position)
    {
        return getToolbarIcons()[position];
    }

    public static ImageIcon getImageIcon(int position)
    {
        return getIcons()[position];
    }

    /**
     * Builds the panel cache lazily here, whereas the toolbar and plain icon caches are built
     * through their array getters.
     */
    public static ImageIcon getImageIconPanel(int position)
    {
        if (panelIcons == null)
        {
            ImageIcon[] iconsPanelTmp = assignIcons(imageFolderPanelUtils, imagesPanel);
            setPanelIcons(iconsPanelTmp);
        }
        return panelIcons[position];
    }
    
    
    public static ImageIcon getImageTreeIcon(int position)
    {
        if (treeIcons == null)
        {
            ImageIcon[] treeIconsTmp = assignIcons(imageTreeFolder, imagesTree);
            setTreeIcons(treeIconsTmp);
        }
        return treeIcons[position];
    }

    public static ImageIcon[] getToolbarIcons()
    {
        if (toolbarIcons == null)
        {
            ImageIcon[] toolbarIconsTmp = assignIcons(imageFolderToolbar, imagesToolbar);
            setToolbarIcons(toolbarIconsTmp);
        }

        return toolbarIcons;
    }

    public static ImageIcon[] getIcons()
    {
        if (icons == null)
        {
            ImageIcon[] iconsTmp = assignIcons(imageFolder, images);
            setIcons(iconsTmp);
        }

        return icons;
    }

    /**
     * Resolves each name as ressourcePath plus name against this class's class loader, adding no
     * separator, so ressourcePath must end with a slash; result[i] holds the icon for
     * iconNames[i].
     */
    protected static ImageIcon[] assignIcons(String ressourcePath, String[] iconNames)
    {
        ImageIcon[] result = new ImageIcon[iconNames.length];
        ClassLoader classLoader = ImageC4TUtils.class.getClassLoader();

        int i = 0;
        for (String name : iconNames)
        {
            result[i] = new ImageIcon(classLoader.getResource(ressourcePath + name));
            i++;
        }
        return result;
    }

    public static void setToolbarIcons(ImageIcon[] toolbarIcons)
    {
        ImageC4TUtils.toolbarIcons = toolbarIcons;
    }

    public static void setIcons(ImageIcon[] icons)
    {
        ImageC4TUtils.icons = icons;
    }

    /**
     * Returns null until getImageIconPanel or setPanelIcons has filled the cache; getTreeIcons
     * behaves the same way.
     */
    public static ImageIcon[] getPanelIcons()
    {
        return panelIcons;
    }

    public static void setPanelIcons(ImageIcon[] iconsPanel)
    {
        ImageC4TUtils.panelIcons = iconsPanel;
    }

    public static ImageIcon[] getTreeIcons()
    {
        return treeIcons;
    }

    public static void setTreeIcons(ImageIcon[] treeIcons)
    {
        ImageC4TUtils.treeIcons = treeIcons;
    }

    public static void setApplicationIcons(ImageIcon applicationIcon)
    {
        ImageC4TUtils.applicationIcon = applicationIcon;
    }
}
