package com.selneren.lib.prov.model;

/**
 * Enum list for supported chip.
 */

public enum Chip
{
	GS1500M("gs1500m"),
	GS1500("gs1500"),
	GS1550("gs1550"),
	GS1011("gs1011"),
	UNKNOWN("unknown");

	Chip(String chip)
	{
		chipType = chip;
	}

	private String chipType;

	public String chipType()
	{
		return chipType;
	}

	/**
	 * Case-insensitive substring match, where the first chip in declaration order wins, so GS1500M
	 * comes before GS1500. Null or no match gives UNKNOWN.
	 */
	public static Chip getByChipType(String value)
	{
		for (final Chip chip : values())
		{
			if (value != null && value.toLowerCase().contains(chip.chipType()))
			{
				return chip;
			}
		}
		return UNKNOWN;
	}

}
