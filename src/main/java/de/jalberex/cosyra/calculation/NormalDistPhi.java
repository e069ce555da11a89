/*
 * Computes the standard normal cumulative distribution by numerically integrating the density,
 * rounding the result to a set precision. Results are cached per argument in a bounded map.
 */
package de.jalberex.cosyra.calculation;

import de.jalberex.util.Integrator;

import java.util.Hashtable;
import java.util.Map;

public class NormalDistPhi implements Integrator.Integrable
{
  final private Integrator integrator;
  final private double precision;

  /**
   * Standard normal density, used as the integrand that the Integrator evaluates.
   */
  public double FofX(double x){
    return fakt*Math.exp(-Math.pow(x,2)/2);
  }

  private final double fakt=1/Math.sqrt(2*Math.PI);

  public double getPhiOf(double x)
  {
    double ret=0;
    Double d=cache.get(new Double(x));
    if(d==null) // nicht im cache
    {
       // Rounds to the nearest multiple of precision. With precision 0.001, 0.84134 becomes
       // round(841.34)*0.001 = 0.841.
       ret=Math.round(integrator.Integrate(this,-Double.MAX_VALUE,x)/this.precision)*this.precision;
       // When the cache holds size entries, it is emptied entirely before the new value is added,
       // so it never holds more than size entries.
       if(cache.size()>=size) cache.clear(); //cache der groesse nach ist voll -> loeschen
       cache.put(new Double(x),new Double(ret)); //im cache speichern
    }
    else
    {
       ret=d.doubleValue();    
    }
    return ret;
  }

  public NormalDistPhi(double precision, int size)
  {
    this.precision=precision;
    integrator=new Integrator(precision,1);
    this.size=size;
    // Capacity size+1 with load factor 1 lets the map hold size entries without rehashing.
    cache=new Hashtable<Double,Double>(size+1,1);
  }

  private final int size;
  private final Map<Double,Double> cache;
}
