/*
 * Builds one Warp per data vector, giving each a MarkTable only when the vector has codes, plus
 * its count of NA records and their total frequency. That total adds each NA record's value in the
 * frequency vector, or 1 per record when there is none.
 */
package TAD;

/**
 * The warps of a textile plot, one per data vector.
 */
public class VisualAnalogue {
  private Warp[] warps;

  public VisualAnalogue(TRAD env, DataVector[] dvs, DataVector freqDv) {
          warps = new Warp[dvs.length];
          for (int i=0; i<dvs.length; i++) {
                  DataVector dv = dvs[i];
                  MarkTable markTable = (dv.getCodes() == null) ? null : new MarkTable(dv, freqDv);
                  int nmis = 0;
                  double naFreq = 0;
                  for (int r=0; r<dv.getIsNA().length; r++) {
                          if (!dv.getIsNA()[r]) continue;
                          nmis++;
                          naFreq += (freqDv == null) ? 1 : freqDv.getBody()[r];
                  }
                  warps[i] = new Warp(dv, markTable, dv.getBody(), nmis, naFreq, false, env);
          }
  }

  public Warp getWarp(int i) { return warps[i]; }
}
