package com.galbemex.aiserver.utils;

public class ScreenSizeType {
	
	public enum ScreenType
	{
		thirteen_six,
		sixteen_nine,
		eighteen_nine,
		sixteen_ten,
		nineteen_nine,
		twenty_nine,
		twentytwo_ten,
		thirtyseven_eighteen,
		mate30,
		s_1080_2310,
		s_1080_2316,
		s_1080_2408,
		s_1080_2244,
		s_1080_1800,
		s_1080_2324
	}

	private static float[] screensizes = {
			2.1666667f,  //thirteen_six
			1.7777778f,  //sixteen_nine
			2.0f,        //eighteen_nine
			1.6f,        //sixteen_ten
			2.1111112f,  //nineteen_nine
			2.2222223f,  //twenty_nine
			2.2f,        //twentytwo_ten
			2.0555556f,  //thirtyseven_eighteen
			2.0407407f,  //mate30
			2.1388888f,  //s_1080_2310
			2.1444445f,  //s_1080_2316
			2.2296295f,  //s_1080_2408
			2.0777779f,  //s_1080_2244
			1.6666666f,  //s_1080_1800
			2.151852f    //s_1080_2324
	};

	public static ScreenType getScreenSizeType(int screenWidth, int screenHeight){
		ScreenType type = null;

		float size = (screenHeight) / (screenWidth *1.0f);

		for (int i=0; i<screensizes.length; i++){
			if (size == screensizes[i]){
				type = gettype(i);
				break;
			}
		}

		if(type == null){
			double smalllike = 1;
			int position = -1;
			for(int i=0; i<screensizes.length; i++){
				float screensize = screensizes[i];
				if (Math.abs(size - screensize) < smalllike){
					smalllike = Math.abs(size - screensize);
					position = i;
				}
			}

			if (position != -1){
				type = gettype(position);
			}

			return type;
		}

		return type;
	}

	public static int getGestureR(ScreenType type){
		int R = 0;
		switch(type){
			case sixteen_ten:
				R = 48;
				break;
			case mate30:
				R = 60;
				break;
			default:
				R = 57;
				break;
		}
		return R;
	}

	public static float getSize(ScreenType type){

		float size = 0;
		switch(type){
			case thirteen_six:
				size = screensizes[0];
				break;
			case sixteen_nine:
				size = screensizes[1];
				break;
			case eighteen_nine:
				size = screensizes[2];
				break;
			case sixteen_ten:
				size = screensizes[3];
				break;
			case nineteen_nine:
				size = screensizes[4];
				break;
			case twenty_nine:
				size = screensizes[5];
				break;
			case twentytwo_ten:
				size = screensizes[6];
				break;
			case thirtyseven_eighteen:
				size = screensizes[7];
				break;
			case mate30:
				size = screensizes[8];
				break;
			case s_1080_2310:
				size = screensizes[9];
				break;
			case s_1080_2316:
				size = screensizes[10];
			    break;
			case s_1080_2408:
				size = screensizes[11];
				break;
			case s_1080_2244:
				size = screensizes[12];
				break;
			case s_1080_1800:
				size = screensizes[13];
				break;
			case s_1080_2324:
				size = screensizes[14];
				break;
		}
		return size;
	}

	private static ScreenType gettype(int position){
		ScreenType type = null;

		switch(position){
			case 0:
				type = ScreenType.thirteen_six;
				break;
			case 1:
				type = ScreenType.sixteen_nine;
				break;
			case 2:
				type = ScreenType.eighteen_nine;
				break;
			case 3:
				type = ScreenType.sixteen_ten;
				break;
			case 4:
				type = ScreenType.nineteen_nine;
				break;
			case 5:
				type = ScreenType.twenty_nine;
				break;
			case 6:
				type = ScreenType.twentytwo_ten;
				break;
			case 7:
				type = ScreenType.thirtyseven_eighteen;
				break;
			case 8:
				type = ScreenType.mate30;
				break;
			case 9:
			    type = ScreenType.s_1080_2310;
			    break;
			case 10:
				type = ScreenType.s_1080_2316;
				break;
			case 11:
				type = ScreenType.s_1080_2408;
				break;
			case 12:
				type = ScreenType.s_1080_2244;
				break;
			case 13:
				type = ScreenType.s_1080_1800;
				break;
			case 14:
				type = ScreenType.s_1080_2324;
				break;
		}
		return type;
	}
}
