/*
 * Plain data holder for a folder's name and image paths. The setter keeps the list it is given
 * rather than a copy, so later changes to that list show through getAl_imagepath.
 */
package telmenix.mynamephoto.birthdaysong.gallery;

import java.util.ArrayList;

/**
 * One image folder: its display name and the paths of its images.
 */
public class Model_images {
    String str_folder;
    ArrayList<String> al_imagepath;

    public String getStr_folder() {
        return str_folder;
    }

    public void setStr_folder(String str_folder) {
        this.str_folder = str_folder;
    }

    public ArrayList<String> getAl_imagepath() {
        return al_imagepath;
    }

    public void setAl_imagepath(ArrayList<String> al_imagepath) {
        this.al_imagepath = al_imagepath;
    }
}
