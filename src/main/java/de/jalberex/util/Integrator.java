package de.jalberex.util;

public class Integrator {


  /**
   * p is the largest difference between the 10-panel and 5-panel Simpson estimates that still
   * counts as agreement. n is how many such agreements end the halving.
   */
  public Integrator (double p , int n){
      precision = p;
      maxPrecCount = n;
  } 


  /**
   * The interface for a class that needs to be integrated.
   */

  public interface Integrable {	
    public double FofX ( double x ); 
  };

  private Integrable function = null;	

  private final double precision;

  private int maxPrecCount = 3;

  private double trapezoid ( double a , double b , int n ) { 
    double sum , h ; 
    int j ;
    h = ( ( b - a ) / n ) ; 
    sum = 0.5 * h * ( function.FofX(a) + function.FofX(b) ) ; 
    for ( j = 1 ; j < n ; ++j ) 
      sum = sum + h * function.FofX( a + h * ( j ) ); 
    return sum ; 
  }

  /**
   * Composite Simpson rule over n panels, each weighted h/6 * (left + 4 * middle + right).
   * Example: x² on [0, 1] with n = 1 gives (0 + 1 + 1) / 6 = 1/3, which is exact.
   */
  private double simpson ( double a , double b , int n ){ 
    double sum, h ;
    sum = 0.0 ; 
    h = ((( b - a ) / n )) ; 
    for ( int j = 1 ; j <= n ; j++ ) 
      sum = sum + h * ( function.FofX( a + (j-1)*h )
			  + 4*function.FofX( a - h/2 + j*h ) 
			  + function.FofX(  a + j*h     ) ) / 6;
    return sum ; 
  }

  /**
  * Performs the integration of the function using default integrator settings.
  * @param f The function to integrate
  * @param a The left boundary to input value of the function.
  * @param b The right boundary to the input value of the function.
  */

  public double Integrate ( Integrable f , double a , double b ) {
      // The function is kept in a field, so one Integrator must not run two Integrate calls at
      // once.
      setFunction(f); 
      return adaptive ( a , b , 0 ) ;
  } 

  private void setFunction(Integrable f){ 
    function = f ; 
  }

  /**
   * sum is passed by value. It counts the levels on the path from the top where both estimates
   * agreed, and those levels need not follow one another.
   */
  private double adaptive (double a , double b , int sum) {

    double true_value, 
           int_high, 
           int_left, 
           int_right ;
    double c = (a + b)/2 ;

    int_high = simpson ( a, b, 10 ) ; 
    int_left = simpson ( a, b, 5 ) ;

    if ( Math.abs(int_high - int_left ) < precision ) sum++ ;
      
    // as long as the sum variable 
    // is lower than the 
    // maxPrecCount, split the 
    // interval in two halves 
    // (while it has a middle) 
    // and integrate each of them.

    if ( sum < maxPrecCount && c != a && c != b ) { 
	int_left = adaptive ( a , c , sum ) ;
	int_right = adaptive ( c , b , sum ) ;
	true_value = int_left + int_right ;
    }
    else { 
	true_value = int_high ;
    }
    
    return true_value ;
  }
}
