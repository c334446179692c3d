/*
 * Holds integer resource identifiers as compile-time constants, grouped by kind into nested holder
 * classes that cannot be instantiated. Each field's name carries its own value in hexadecimal.
 * Within a group the values share a second byte: 0x03 attributes, 0x05 animators, 0x06 strings,
 * 0x07 dimensions, 0x09 ids, 0x0a booleans, 0x0c layouts, 0x0f raw, 0x10 drawables. Styleable ties
 * attributes together by listing their ids in arrays and naming the position of each one.
 * Everything is read-only constant access, so no call order or shared mutable state is involved.
 */
package app.resources;

/**
 * Resource identifiers of the app. Fields are named after their resource id.
 */
public final class AppResources {
    /**
     * Private so the outer class never gets instances; it only serves as a namespace for the
     * nested groups.
     */
    private AppResources() {
    }

    /**
     * Attribute ids, all in the 0x7f03xxxx range; several reappear as entries of the Styleable
     * arrays, so a value changed here must be changed there as well or the index constants will
     * select a different id.
     */
    public static final class Attr {
        /**
         * The decimal value is the hex in the name: 0x7f000000 (2130706432) + 0x030138 (196920) =
         * 2130903352; read the other names the same way. Because the initializers are literals,
         * these are compile-time constants that javac inlines into calling classes, so those
         * classes must be recompiled after a value changes.
         */
        public static final int attr_7f030138 = 2130903352;
        public static final int attr_7f03013e = 2130903358;
        public static final int attr_7f030321 = 2130903841;
        public static final int attr_7f030143 = 2130903363;
        public static final int attr_7f03013b = 2130903355;
        public static final int attr_7f03013c = 2130903356;
        public static final int attr_7f03013d = 2130903357;
        public static final int attr_7f03013f = 2130903359;
        public static final int attr_7f030142 = 2130903362;
        public static final int attr_7f030141 = 2130903361;
        public static final int attr_7f030029 = 2130903081;
        public static final int attr_7f03013a = 2130903354;

        private Attr() {
        }
    }

    /**
     * Animator ids; as in every group, declaration order is unsorted and has no effect, since each
     * value comes from its own literal.
     */
    public static final class Animator {
        public static final int animator_7f0500c9 = 2131034313;
        public static final int animator_7f0500db = 2131034331;
        public static final int animator_7f0500c8 = 2131034312;
        public static final int animator_7f0500d7 = 2131034327;

        private Animator() {
        }
    }

    /**
     * Named String, so anywhere inside AppResources an unqualified String means this nested class
     * rather than java.lang.String; code added to this file must write java.lang.String in full.
     */
    public static final class String {
        /**
         * The string ids form two unbroken runs, 0x7f06006a to 0x7f060070 (seven) and 0x7f0600ef
         * to 0x7f0600fd (fifteen), which together account for all twenty-two fields.
         */
        public static final int string_7f06006b = 2131099755;
        public static final int string_7f0600fa = 2131099898;
        public static final int string_7f060070 = 2131099760;
        public static final int string_7f0600f3 = 2131099891;
        public static final int string_7f0600f2 = 2131099890;
        public static final int string_7f06006d = 2131099757;
        public static final int string_7f0600f7 = 2131099895;
        public static final int string_7f0600fd = 2131099901;
        public static final int string_7f0600fb = 2131099899;
        public static final int string_7f06006e = 2131099758;
        public static final int string_7f06006f = 2131099759;
        public static final int string_7f0600ef = 2131099887;
        public static final int string_7f0600f1 = 2131099889;
        public static final int string_7f0600f0 = 2131099888;
        public static final int string_7f0600f4 = 2131099892;
        public static final int string_7f0600f8 = 2131099896;
        public static final int string_7f0600f6 = 2131099894;
        public static final int string_7f0600fc = 2131099900;
        public static final int string_7f0600f5 = 2131099893;
        public static final int string_7f0600f9 = 2131099897;
        public static final int string_7f06006a = 2131099754;
        public static final int string_7f06006c = 2131099756;

        private String() {
        }
    }

    /**
     * The twelve dimension ids cover 0x7f0700cd through 0x7f0700d8 with none missing.
     */
    public static final class Dimension {
        public static final int dimen_7f0700ce = 2131165390;
        public static final int dimen_7f0700d3 = 2131165395;
        public static final int dimen_7f0700d8 = 2131165400;
        public static final int dimen_7f0700d7 = 2131165399;
        public static final int dimen_7f0700d0 = 2131165392;
        public static final int dimen_7f0700d1 = 2131165393;
        public static final int dimen_7f0700d2 = 2131165394;
        public static final int dimen_7f0700d4 = 2131165396;
        public static final int dimen_7f0700d6 = 2131165398;
        public static final int dimen_7f0700d5 = 2131165397;
        public static final int dimen_7f0700cd = 2131165389;
        public static final int dimen_7f0700cf = 2131165391;

        private Dimension() {
        }
    }

    /**
     * Largest group; the ids jump between clusters such as 0x7f09000e to 0x7f09002e and 0x7f09019a
     * to 0x7f0901b2, so a new id cannot be inferred from its neighbours and must be copied
     * exactly.
     */
    public static final class Id {
        public static final int id_7f09002a = 2131296298;
        public static final int id_7f09000f = 2131296271;
        public static final int id_7f0900fd = 2131296509;
        public static final int id_7f090020 = 2131296288;
        public static final int id_7f0900ce = 2131296462;
        public static final int id_7f090024 = 2131296292;
        public static final int id_7f09010c = 2131296524;
        public static final int id_7f090039 = 2131296313;
        public static final int id_7f0901a3 = 2131296675;
        public static final int id_7f090029 = 2131296297;
        public static final int id_7f090014 = 2131296276;
        public static final int id_7f090019 = 2131296281;
        public static final int id_7f0901a8 = 2131296680;
        public static final int id_7f090018 = 2131296280;
        public static final int id_7f090011 = 2131296273;
        public static final int id_7f090027 = 2131296295;
        public static final int id_7f09002c = 2131296300;
        public static final int id_7f09012c = 2131296556;
        public static final int id_7f0901b1 = 2131296689;
        public static final int id_7f09002b = 2131296299;
        public static final int id_7f09001d = 2131296285;
        public static final int id_7f09012d = 2131296557;
        public static final int id_7f090023 = 2131296291;
        public static final int id_7f090038 = 2131296312;
        public static final int id_7f0901a1 = 2131296673;
        public static final int id_7f0901b2 = 2131296690;
        public static final int id_7f090021 = 2131296289;
        public static final int id_7f09019d = 2131296669;
        public static final int id_7f0901a4 = 2131296676;
        public static final int id_7f090155 = 2131296597;
        public static final int id_7f090012 = 2131296274;
        public static final int id_7f0900ec = 2131296492;
        public static final int id_7f090026 = 2131296294;
        public static final int id_7f09010d = 2131296525;
        public static final int id_7f090028 = 2131296296;
        public static final int id_7f090063 = 2131296355;
        public static final int id_7f090013 = 2131296275;
        public static final int id_7f090015 = 2131296277;
        public static final int id_7f090017 = 2131296279;
        public static final int id_7f09012b = 2131296555;
        public static final int id_7f090016 = 2131296278;
        public static final int id_7f09019b = 2131296667;
        public static final int id_7f09002e = 2131296302;
        public static final int id_7f0901a5 = 2131296677;
        public static final int id_7f09019a = 2131296666;
        public static final int id_7f09001a = 2131296282;
        public static final int id_7f09001e = 2131296286;
        public static final int id_7f09008f = 2131296399;
        public static final int id_7f09012a = 2131296554;
        public static final int id_7f0900aa = 2131296426;
        public static final int id_7f0900fb = 2131296507;
        public static final int id_7f09001c = 2131296284;
        public static final int id_7f090022 = 2131296290;
        public static final int id_7f09001b = 2131296283;
        public static final int id_7f0901a9 = 2131296681;
        public static final int id_7f09003f = 2131296319;
        public static final int id_7f09001f = 2131296287;
        public static final int id_7f090154 = 2131296596;
        public static final int id_7f090040 = 2131296320;
        public static final int id_7f0900eb = 2131296491;
        public static final int id_7f090036 = 2131296310;
        public static final int id_7f09002d = 2131296301;
        public static final int id_7f090025 = 2131296293;
        public static final int id_7f090053 = 2131296339;
        public static final int id_7f09000e = 2131296270;
        public static final int id_7f090010 = 2131296272;
        public static final int id_7f09019c = 2131296668;

        private Id() {
        }
    }

    /**
     * Single boolean id: 0x0a0013 = 655379, plus 2130706432 gives 2131361811.
     */
    public static final class Bool {
        public static final int bool_7f0a0013 = 2131361811;

        private Bool() {
        }
    }

    /**
     * Layout ids: one at 0x7f0c002e and the rest between 0x7f0c0067 and 0x7f0c006d.
     */
    public static final class Layout {
        public static final int layout_7f0c0067 = 2131492967;
        public static final int layout_7f0c006d = 2131492973;
        public static final int layout_7f0c006a = 2131492970;
        public static final int layout_7f0c006b = 2131492971;
        public static final int layout_7f0c006c = 2131492972;
        public static final int layout_7f0c002e = 2131492910;
        public static final int layout_7f0c0068 = 2131492968;

        private Layout() {
        }
    }

    /**
     * Single raw id: 0x0f008b = 983179, plus 2130706432 gives 2131689611.
     */
    public static final class Raw {
        public static final int raw_7f0f008b = 2131689611;

        private Raw() {
        }
    }

    /**
     * Drawable ids: 0x7f10012e to 0x7f100132 and the pair 0x7f1001e1 and 0x7f1001e2.
     */
    public static final class Drawable {
        public static final int drawable_7f10012f = 2131755311;
        public static final int drawable_7f1001e2 = 2131755490;
        public static final int drawable_7f100131 = 2131755313;
        public static final int drawable_7f100132 = 2131755314;
        public static final int drawable_7f1001e1 = 2131755489;
        public static final int drawable_7f10012e = 2131755310;
        public static final int drawable_7f100130 = 2131755312;

        private Drawable() {
        }
    }

    /**
     * Attribute sets, each with the index of every attribute within it.
     */
    public static final class Styleable {
        /**
         * Each index constant is named after its array and equals its suffix, so twelveAttrs_2 = 2
         * selects twelveAttrs[2], which is 16843169. The constant is only meaningful for data laid
         * out in the same order as its array, so reordering an array without renumbering its
         * constants changes what they select.
         */
        public static final int twelveAttrs_2 = 2;
        public static final int fiveAttrs_0 = 0;
        public static final int tenAttrs_3 = 3;
        public static final int tenAttrs_7 = 7;
        public static final int twelveAttrs_9 = 9;
        public static final int twelveAttrs_1 = 1;
        public static final int sevenAttrs_4 = 4;
        public static final int sevenAttrs_3 = 3;
        public static final int fiveAttrs_2 = 2;
        public static final int twelveAttrs_4 = 4;
        public static final int twelveAttrs_3 = 3;
        public static final int tenAttrs_0 = 0;
        public static final int tenAttrs_6 = 6;
        public static final int twelveAttrs_8 = 8;
        public static final int tenAttrs_4 = 4;
        public static final int fiveAttrs_3 = 3;
        public static final int tenAttrs_9 = 9;
        public static final int twelveAttrs_0 = 0;
        public static final int twoAttrs_0 = 0;
        public static final int fiveAttrs_4 = 4;
        public static final int sevenAttrs_0 = 0;
        public static final int sevenAttrs_2 = 2;
        public static final int sevenAttrs_1 = 1;
        public static final int twelveAttrs_6 = 6;
        public static final int sevenAttrs_5 = 5;
        public static final int tenAttrs_1 = 1;
        public static final int twoAttrs_1 = 1;
        public static final int tenAttrs_5 = 5;
        public static final int sevenAttrs_6 = 6;
        public static final int twelveAttrs_10 = 10;
        public static final int tenAttrs_2 = 2;
        public static final int twelveAttrs_11 = 11;
        public static final int twelveAttrs_7 = 7;
        public static final int twelveAttrs_5 = 5;
        public static final int tenAttrs_8 = 8;
        public static final int fiveAttrs_1 = 1;
        /**
         * Entries are in ascending order. Index 3 holds 2130903081, the value of
         * Attr.attr_7f030029, so fiveAttrs_3 selects that attribute. Index 4 holds 2130903436
         * (0x7f03018c), which has no Attr field.
         */
        public static final int[] fiveAttrs = new int[]{16843173, 16843551, 16844359, 2130903081, 2130903436};
        /**
         * Seven consecutive ids from 0x7f03013a to 0x7f030140. The first six match Attr fields, so
         * sevenAttrs_0 selects attr_7f03013a. The last, 2130903360, has no Attr field.
         */
        public static final int[] sevenAttrs = new int[]{2130903354, 2130903355, 2130903356, 2130903357, 2130903358, 2130903359, 2130903360};
        /**
         * The first five entries lie below 0x7f000000. Indices 5 to 9 hold the Attr values
         * attr_7f030138, attr_7f030141, attr_7f030142, attr_7f030143 and attr_7f030321, so
         * tenAttrs_5 selects attr_7f030138.
         */
        public static final int[] tenAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903352, 2130903361, 2130903362, 2130903363, 2130903841};
        /**
         * All twelve entries lie below 0x7f000000, so none comes from the Attr group. The
         * constants twelveAttrs_0 through twelveAttrs_11 cover every index.
         */
        public static final int[] twelveAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * The first entry, 16843173, is also fiveAttrs[0], so twoAttrs_0 and fiveAttrs_0 pick the
         * same id from two different sets.
         */
        public static final int[] twoAttrs = new int[]{16843173, 16844052};

        /**
         * Closes the last group to instantiation; its indices and arrays are reached only through
         * static access.
         */
        private Styleable() {
        }
    }
}
