package com.lannenia.app.models;

/**
 * An entry of the side menu: its label and its icon.
 */
public class DataList {

    private String name;

    private int menuImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The drawable resource id of the icon.
     */
    public int getMenuImage() {
        return menuImage;
    }

    public void setMenuImage(int menuImage) {
        this.menuImage = menuImage;
    }
}
