/*
 * Declares a final subclass of GlideModuleBase that adds no members.
 */
package com.sk.businesscardmaker;

import imaging.GlideModuleBase;

public final class MyAppGlideModule extends GlideModuleBase {

}
