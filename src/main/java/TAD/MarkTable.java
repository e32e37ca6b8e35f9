package TAD;

/**
 * The count of each level of a coded data vector over the records, each record weighted by the
 * frequency vector's value when there is one.
 */
public class MarkTable {
  private double[] frequency;

  public MarkTable(DataVector dv, DataVector freqDv) {
          frequency = new double[dv.getCodes()[0].length];
          double[] body = dv.getBody();
          for (int r=0; r<body.length; r++) {
                  if (dv.getIsNA()[r]) continue;
                  double w = (freqDv == null) ? 1 : freqDv.getBody()[r];
                  if (!Double.isNaN(w)) frequency[(int) body[r] - 1] += w;
          }
  }

  public double[] getFrequency() { return frequency; }
}
