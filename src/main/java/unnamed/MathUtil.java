/*
 * Double-precision math helpers built from plain arithmetic: a four-term odd power series, integer
 * powers, a natural logarithm and an arctangent, each reduced to a short series or a rational
 * form.
 */
package unnamed;

public final class MathUtil
{

	// x + x^3/3! + x^5/5! + x^7/7!
	public final static double seriesSum(double x)
	{
		double sum= x;
		// factorial becomes 6, 120 and 5040 for i = 1, 2, 3, the divisors of x^3, x^5 and x^7.
		for( int factorial= 1, i= 1; i < 4; i++ )
		{
			factorial *= (i<<1)* ((i<<1)+1);

			sum+= power(x, (i<<1)+1)/factorial;
		}
		return sum;
	}

	/**
	 * Multiplies c by itself exp - 1 times; callers in this class pass exp of 2 or more.
	 */
	public final static double power(double c, int exp)
	{
		double result=c;
		for (int i=1; i < exp; i++)
		{
			result*=c;
		}
		return result;
	}

	public final static double log(double b)
	{
		// scale the argument by a power of two close to it
		long fpnum= b > 1? (long)(0.75*b) : (long)((2d/3)/b);
		int n=0, shift=0;
		if (fpnum > Integer.MAX_VALUE)
		{
			System.out.println(fpnum);
			n = (int)(fpnum >> 31);
			shift+=31;
		}
		else
		{
			n = (int)fpnum;
		}
		while(n != 0)
		{
			n >>= 1;
			shift++;
		}
		return b > 1? log1_xNear1(b/(1L<<shift)) + shift*0.6931471805599453d : log1_xNear1(b*(1L<<shift)) - shift*0.6931471805599453d;
	}

	private static double log1_xNear1(double b)
	{
		// Sums ln(1 - x) = -x - x^2/2 - ... up to x^24, so b must lie near 1.
		double x = (1-b);
		double result = -x;
		for (int i = 2; i < 25; i++)
		{
			result -= power(x,i) / i;
		}

		return result;
	}

	private final static double atanRational(double b)
	{
		final double x2 = b*b;

		return (((((16.15364129822302*x2 + 268.42548195503974)*x2
				+ 1153.029351540485)*x2
				+ 1780.406316433197)*x2
				+ 896.7859740366387)
				/(((((x2
				+ 58.95697050844462)*x2
				+ 536.2653740312153)*x2
				+ 1666.7838148816338)*x2
				+ 2079.33497444541)*x2
				+ 896.7859740366387))*b;
	}

	private final static double atanReduce(double b)
	{
		// Below tan(pi/8) the rational form is used directly; above tan(3pi/8), atan(b) = pi/2 -
		// atan(1/b); in between, atan(b) = pi/4 + atan((b-1)/(b+1)). Each way keeps the argument
		// small.
		if( b < 0.41421356237309503)
		{
			return atanRational(b);
		}
		else if(b > 2.414213562373095)
		{
			return 1.5707963267948966-atanRational(1/b);
		}
		else {
			return 0.7853981633974483+atanRational((b-1)/(b+1));
		}
	}


	public final static double atan(double b)
	{
		// atan is odd, so b of zero or less is mirrored.
		if(b > 0)
		{
			return atanReduce(b);
		}
		else
		{
			return  -atanReduce(-b);
		}
	}
}
