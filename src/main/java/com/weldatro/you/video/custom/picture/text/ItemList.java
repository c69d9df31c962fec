package com.weldatro.you.video.custom.picture.text;

import java.util.ArrayList;

/**
 * The layers of a CollageView, bottom first.
 */
public class ItemList extends ArrayList<CollageItem> {
}
