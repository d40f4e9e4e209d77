package com.bluetooth.connect.scanner.auto.pair;

/**
 * Class containing references to the local resources
 */
public final class R extends Object {

   public static final class color extends Object {
   }

   public static final class dimen extends Object {
   }

   public static final class drawable extends Object {
   }

   public static final class font extends Object {
   }

   public static final class id extends Object {
   }

   public static final class layout extends Object {
   }

   public static final class mipmap extends Object {
   }

   public static final class navigation extends Object {
   }

   public static final class raw extends Object {
   }

   public static final class string extends Object {
   }

   public static final class style extends Object {
   }

   public static final class xml extends Object {
   }
}
