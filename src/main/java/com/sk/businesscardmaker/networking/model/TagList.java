/*
 * A Gson model of a tag with an id and a name. The constructor sets only the id, and there are no
 * setters, so tagName is null unless Gson fills it from JSON.
 */
package com.sk.businesscardmaker.networking.model;

import listener.ListUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagList {

  @Expose @SerializedName("id")
  private Integer id;

  @Expose @SerializedName("tag_name")
  private String tagName;

  /**
   * StickerTagAdapter treats an instance built with id -11 as its refresh row; such an instance
   * has a null name.
   */
  public TagList(Integer id){
    this.id = id;
  }

  public Integer getId() {
    return id;
  }

  public String getTagName() {
    return tagName;
  }

  @Override
  public String toString() {
    // The name is written inside quotes, so a missing name prints as 'null'.
    StringBuilder sb = new StringBuilder("TagItem{id=").append(id)
      .append(", tagName='");
    return ListUtils.appendAndClose(sb, tagName, "'}");
  }
}
