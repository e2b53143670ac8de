/*
 * Holds integer codes for kinds of virtual items, grouped as constants in a nested class so they
 * can be compared as plain ints.
 */
package com.aldator.gameengine.configstate;

public class CVGameConfig {

    /**
     * A final class that is used only as a namespace; NONE is 0, the codes run from 1 to 9, and
     * then jump to 11.
     */
    public static final class VirtualItemType {
        // place holder | no particular significance
        public static final int NONE = 0;
        // any type of soil that can be used for farming 
        public static final int SOIL = 1;
        // any animal that helps in farm growth - chicken, cow ...
        public static final int ANIMAL = 2;
        // animal's living place - barn, coop ...
        public static final int ANIMALENCLOSURE = 3;
        // farm building that produces/attribute to the richness of farm - silo, barn, mill ...
        public static final int BUILDING = 4;
        // aesthetics - tree, bush ...
        public static final int DECORATION = 5;
        // weapon type of toolkits is user to alter the farm/plants/other farm elements - shovel, hoe ...
        public static final int WEAPON = 6;
        // toolkits used for protection from external factors
        public static final int PROTECTION = 7;
        // upgrade for plots
        public static final int PLOTUPGRADE = 8;
        // crops that can be cultivated - corn, wheat ...
        public static final int CROPS = 9;
        /**
         * No constant uses the value 10, so a code of 10 matches none of these.
         */
        public static final int PRODUCT = 11;
    }


}
