/*
 * Collects the IDs of each drawable whose name starts with a given prefix plus an underscore, by
 * reading the field names of R.drawable and resolving each match by name.
 */
package com.galdelor.miniacuity.lite;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.Vector;

public final class GenerateImagePool
{
    //Get a list of drawable IDs whose names start with "PoolName_". Does not return null.
	public static Integer[] GetPool(String PoolName, Resources GetDrawableIDs)
	{
		PoolName += "_";
		Field[] DrawableList = R.drawable.class.getDeclaredFields();
		Vector<Integer> TempImagePool = new Vector<Integer>();
		for (int i = 0; i < DrawableList.length; i++)
		{
			final String DrawableName = DrawableList[i].getName();
			// The name must be longer than the prefix, so for the pool "eyes" a drawable named
			// exactly "eyes_" is skipped.
			if (DrawableName.length() > PoolName.length() && DrawableName.substring(0, PoolName.length()).compareTo(PoolName) == 0)
				TempImagePool.add(GetDrawableIDs.getIdentifier(DrawableName, "drawable", GenerateImagePool.class.getPackage().getName()));
		}
		return TempImagePool.toArray(new Integer[TempImagePool.size()]);
	}
}
