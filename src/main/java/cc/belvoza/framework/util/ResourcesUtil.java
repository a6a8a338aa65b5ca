/*
 * Resolves app resources by name at runtime and loads images from a folder on external storage.
 * Every name-based ID lookup goes through getResourcesIdByName, which asks Resources.getIdentifier
 * in the context's own package and logs when the name is unknown. getColorState and
 * getStringFormResouse go one step further and fetch the value itself. Images come from two
 * getBitmap overloads: one adds the valdalor_ prefix and scales from a given source density to the
 * screen, the other reads the bare name unscaled. The Drawable and NinePatchDrawable helpers wrap
 * whichever bitmap their overload reads, and return null whenever no bitmap is decoded.
 */
package cc.belvoza.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;

public final class ResourcesUtil {

	public static final String ANIM = "anim";
	public static final String ATTR = "attr";
	public static final String COLOR = "color";
	public static final String DIMEN = "dimen";
	public static final String DRAWABLE = "drawable";
	public static final String ID = "id";
	public static final String LAYOUT = "layout";
	public static final String MIPMAP = "mipmap";
	public static final String STRING = "string";
	public static final String STYLE = "style";
	public static final String STYLEABLE = "styleable";

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists in the package. The 0
	 * is logged and still returned, so callers must treat 0 as not found.
	 */
	private static int getResourcesIdByName(Context ctx, String type, String resourcesName) {
		Resources resources = ctx.getResources();
		int id = resources.getIdentifier(resourcesName, type, ctx.getPackageName());
		if (0 == id) {
			JYSLLogUtil.e(resourcesName + " 资源文件读取不到！");
		}
		return id;
	}

	/**
	 *
	 * 获取anim资源 Id
	 *
	 */
	public static int getAnimId(Context ctx, String animName) {
		return getResourcesIdByName(ctx, ANIM, animName);
	}

	/**
	 *
	 * 获取Drawable资源 Id
	 *
	 */
	public static int getDrawableId(Context ctx, String drawableName) {
		return getResourcesIdByName(ctx, DRAWABLE, drawableName);
	}

	/**
	 *
	 * 获取Layout文件 Id
	 *
	 */
	public static int getLayoutId(Context ctx, String layoutName) {
		return getResourcesIdByName(ctx, LAYOUT, layoutName);
	}

	/**
	 *
	 * 获取Id 资源Id
	 *
	 */
	public static int getViewID(Context ctx, String viewId) {
		return getResourcesIdByName(ctx, ID, viewId);
	}

	/**
	 *
	 * 获取Color 资源Id
	 *
	 */
	public static int getColorId(Context ctx, String colorName) {
		return getResourcesIdByName(ctx, COLOR, colorName);
	}

	/**
	 *
	 * 根据颜色色值的名称 获取对应资源文件中的color，
	 *
	 * @param colorName
	 *            色值名称
	 *
	 */
	public static ColorStateList getColorState(Activity activity, String colorName) {
		// The ID is resolved through the activity, while the value is read from its base context's
		// Resources. An unknown name yields ID 0, and getColorStateList throws
		// Resources.NotFoundException for it.
		Resources resource = activity.getBaseContext().getResources();

		ColorStateList csl = resource
				.getColorStateList(ResourcesUtil.getColorId(activity, colorName));
		return csl;
	}

	/**
	 *
	 * 获取Dimens资源文件 Id
	 *
	 */
	public static int getDimenId(Context ctx, String dimenName) {
		return getResourcesIdByName(ctx, DIMEN, dimenName);
	}

	/**
	 *
	 * 获取Mipmap资源 Id
	 *
	 */
	public static int getMipmapId(Context ctx, String stringName) {
		return getResourcesIdByName(ctx, MIPMAP, stringName);
	}

	/**
	 *
	 * 获取String资源文件 Id
	 *
	 */
	public static int getStringId(Context ctx, String stringName) {
		return getResourcesIdByName(ctx, STRING, stringName);
	}
	
	/**
	 * Returns the string value rather than its ID. As with getColorState, an unknown name resolves
	 * to 0, and getString then throws Resources.NotFoundException.
	 */
	public static String getStringFormResouse(Context ctx,String id){
		return ctx.getResources().getString(getResourcesIdByName(ctx, STRING, id));
	}

	/**
	 *
	 * 获取Style资源 Id
	 *
	 */
	public static int getStyleId(Context ctx, String styleName) {
		return getResourcesIdByName(ctx, STYLE, styleName);
	}

	public static int getAttrId(Context ctx, String resourceName) {
		return getResourcesIdByName(ctx, ATTR, resourceName);
	}

	public static int getStyleAbleId(Context ctx, String resourceName) {
		return getResourcesIdByName(ctx, STYLEABLE, resourceName);
	}

	/**
	 * Returns, as an int array, the public field of the R$styleable class loaded under the
	 * context's package name whose name matches exactly. No match, a missing class, or a field
	 * holding a single int attribute index (whose cast fails) all end in the catch-all and give
	 * null.
	 */
	public static final int[] getDeclareStyleableIntArray(Context context, String name)
	{
		int[] styleable = null;
		try
		{
			Field[] fields = Class.forName(context.getPackageName() + ".R$styleable")
					.getFields();
			int count = fields.length;
			int index = 0;
			Field f;
			// The loop returns on the first match or once index reaches count, so a later field
			// with the same name is never read.
			while (true)
			{
				if (index < count)
				{
					f = fields[index];
					JYSLLogUtil.d("9130SDK","field name = "+name);
					if (!f.getName().equals(name))
					{
						index += 1;
						continue;
					}

					JYSLLogUtil.d("9130SDK","f = "+f.getName()+"  name = "+name);
					styleable = (int[]) f.get(null);
				}
				return styleable;
			}
		} catch (Throwable e) {
		}
		return styleable;
	}

	/**
	 * 从外部存储读取带 valdalor_ 前缀的指定名称图片
	 *
	 * @return Drawable 对象，图片不存在时为 null
	 */
	public static Drawable getDrawable(Context context,String name) {
		// 160 is passed as the density the file was drawn for, so getBitmap scales it to the
		// screen: on a 480 dpi screen a 100x100 image decodes to 300x300.
		Bitmap itemBackground = getBitmap(context,name,160);
		if (itemBackground != null) {
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), itemBackground);
			return drawable;
		}
		return null;
	}

	/**
	 * 从外部存储读取指定名称的点九图
	 *
	 * @return NinePatchDrawable 对象，图片不存在或没有点九数据块（如未编译的 .9.png）时为 null
	 */
	public static NinePatchDrawable getNinePatchDrawable(Context context, String name) {
		// Reads the bare name, with no valdalor_ prefix and no density scaling, unlike the
		// three-argument overload.
		final Bitmap itemBackground = getBitmap(name);
		NinePatchDrawable patchy = null;
		if (itemBackground != null) {
			byte[] chunk = itemBackground.getNinePatchChunk();
			// The chunk comes from the decoded file itself. The empty Rect gives zero padding. A
			// raw .9.png decodes with no chunk, and then null is returned.
			if (NinePatch.isNinePatchChunk(chunk)) {
				patchy = new NinePatchDrawable(context.getResources(), itemBackground, chunk,
						new Rect(), null);
			}
		}
		return patchy;
	}

	public static NinePatchDrawable getNinePatchDrawable(Context context, String name, int density) {
		// The density first goes through filterDensity, so an unsupported value is treated as 160
		// before the prefixed file is decoded and scaled.
		final Bitmap itemBackground = getBitmap(context,name, filterDensity(density));
		NinePatchDrawable patchy = null;
		if (itemBackground != null) {
			byte[] chunk = itemBackground.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(chunk)) {
				patchy = new NinePatchDrawable(context.getResources(), itemBackground, chunk,
						new Rect(), null);
			}
		}
		return patchy;
	}

	/**
	 * Listed values pass through unchanged. Any other value, such as 0 or 640, falls back to 160,
	 * so decoding always gets a density from this fixed set.
	 */
	private static int filterDensity(int density) {
		int Density = 0;
		switch (density) {
			case 120:
			case 160:
			case 213:
			case 240:
			case 320:
			case 480:
				Density = density;
				break;
			default:
				Density = 160;
				break;
		}
		return Density;
	}

	/**
	 * Reads <external storage>/jyslgame/resource/valdalor_<name>.png. Returns null when storage is
	 * not mounted, the file is missing or decoding fails.
	 */
	public static Bitmap getBitmap(Context context,String name,int density) {
		Bitmap bitmap = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuilder sb = new StringBuilder();
			sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append(File.separator).append("jyslgame").append(File.separator)
					.append("resource").append(File.separator).append("valdalor_").append(name)
					.append(".png");
			File file = new File(sb.toString());
			if (file.exists()) {
				// With inDensity and inTargetDensity both set, BitmapFactory scales by their
				// ratio. For example, source 240 on a 320 dpi screen turns 60x60 into 80x80.
				// decodeFile returns null if an existing file cannot be decoded.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDensity = density;
				opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				bitmap = BitmapFactory.decodeFile(sb.toString(), opts);
			}
		}
		return bitmap;
	}

	/**
	 * 从外部存储读取指定名称的图片
	 *
	 * @return Drawable 对象，图片不存在时为 null
	 */
	public static Drawable getDrawable(String name) {
		Bitmap itemBackground = getBitmap(name);
		if (itemBackground != null) {
			BitmapDrawable drawable = new BitmapDrawable(itemBackground);
			return drawable;
		}
		return null;
	}



	/**
	 * Unlike the density overload, this adds no valdalor_ prefix and sets no densities, so the
	 * pixels are used as stored.
	 */
	public static Bitmap getBitmap(String name) {
		Bitmap bitmap = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuilder sb = new StringBuilder();
			sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append(File.separator).append("jyslgame").append(File.separator)
					.append("resource").append(File.separator).append(name).append(".png");
			File file = new File(sb.toString());
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(sb.toString());
			}
		}
		return bitmap;
	}
}
