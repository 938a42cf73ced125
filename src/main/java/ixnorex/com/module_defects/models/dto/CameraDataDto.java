/*
 * Collects the images captured for one action item id: a list that starts empty and grows through
 * addImage, plus the int id passed to the constructor.
 */
package ixnorex.com.module_defects.models.dto;

import java.util.ArrayList;

public class CameraDataDto {
    private ArrayList<ImageDto> images = new ArrayList<>();
    private int defActionItemId;

    public CameraDataDto(int defActionItemId) {
        this.setDefActionItemId(defActionItemId);
    }

    public void addImage(ImageDto imageDto) {
        getImagesDto().add(imageDto);
    }

    public ArrayList<ImageDto> getImagesDto() {
        return this.images;
    }

    /**
     * The passed list itself becomes the store, so later addImage calls append to the caller's
     * list.
     */
    public void setImages(ArrayList<ImageDto> images) {
        this.images = images;
    }

    public int getDefActionItemId() {
        return defActionItemId;
    }

    public void setDefActionItemId(int defActionItemId) {
        this.defActionItemId = defActionItemId;
    }
}
