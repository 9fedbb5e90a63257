/*
 * Stores markers in consecutive boxes, one per uninterrupted run: pause opens a new box, and
 * resume flags the next added marker so setNullDistance is called on it before it is stored.
 */
package com.evnetro.app;

import java.io.Serializable;
import java.util.ArrayList;

public class MarkerWarehouse implements Serializable {


    private static final long serialVersionUID = 1L;
	
	private ArrayList<MarkerWarehouseBox> boxes;
    private boolean onResume = false;

    public MarkerWarehouse() {
        boxes = new ArrayList<MarkerWarehouseBox>();
        boxes.add(new MarkerWarehouseBox());
    }

    public void add(SpaceTimeManager.Marker marker) {
        if (onResume) {
            marker.setNullDistance();
            onResume = false;
        }
        // Always targets the newest box; the constructor guarantees at least one exists.
        boxes.get(boxes.size()-1).add(marker);
    }

    /**
     * Calling pause twice in a row leaves an empty box between runs.
     */
    public void pause() {
        boxes.add(new MarkerWarehouseBox());
    }

    public void resume() {
        onResume = true;
    }

    public int size() {
        return boxes.size();
    }

    public MarkerWarehouseBox get(int index) {
        return boxes.get(index);
    }

    public static class MarkerWarehouseBox implements Serializable {

        private ArrayList<SpaceTimeManager.Marker> markers;

        public MarkerWarehouseBox() {
            markers = new ArrayList<SpaceTimeManager.Marker>();
        }

        public void add(SpaceTimeManager.Marker marker) {
            markers.add(marker);
        }

        public SpaceTimeManager.Marker get(int index) {
            return markers.get(index);
        }

        /**
         * Gaps between consecutive marker times, led by 0: absolute times 1000, 1500, 2300 give
         * [0, 500, 800]; an empty or one-marker box gives [0].
         */
        public ArrayList<Long> getRelativeTimes() {
            ArrayList<Long> lista = new ArrayList<Long>();
            lista.add(0L);
            for (int i = 1; i < size(); i++) {
                lista.add(get(i).getAbsoluteTime() - get(i - 1).getAbsoluteTime());
            }
            return lista;
        }

        public int size() {
            return markers.size();
        }
    }
}
