/* Stand-in for the Baidu map SDK (a renderer): an icon on the map (type only; nothing is drawn). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
