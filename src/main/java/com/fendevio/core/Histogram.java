/*
 * Keeps a count for each integer sample in a map from sample to count. From that map it derives
 * summary statistics, trimmed and rebinned copies, and tables. Values may be snapped onto an
 * optional Grid as they are added, so several inputs can share one key. Most statistics walk the
 * map afresh on each call. Those that need order (median, percentile, modes) use samples(), which
 * is ascending. summarize() calls the other statistics and lays their results out in a DataTable.
 * Copies made by clone, fit and compress carry no grid.
 */
package com.fendevio.core;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 *  <p>
 *  Histogram is a data class that represents a frequency-distribution (histogram) of a sample of integer values.
 *  </p>
 *
 *  <p>
 *  An empty Histogram has {@link #isEmpty()} = true, {@link #count()} = 0 and {@link #count(int)} = 0.
 *  </p>
 */
public class Histogram implements Cloneable
{
    /**
     * Maps each sample to its accumulated count. A key exists only once add or a copy puts it
     * there, and count(int) reports 0 for absent keys.
     */
    private HashMap<Integer, Integer> bins = new HashMap<>();
    /**
     * Applied to every value in add before it is stored; null keeps values as given.
     */
    private Grid grid;

    public Histogram()
    {
        this.grid = null;
    }

    public Histogram(Grid grid)
    {
        this.grid = grid;
    }

    public Histogram add(int value)
    {
        return this.add(value, 1);
    }

    /**
     * Adds count to the bin of the grid-fitted value. For example, with a LinearGrid of 10,
     * add(37, 2) then add(31) leaves bin 30 at 3. Returns this so calls can be chained.
     */
    public Histogram add(int value, int count)
    {
        if (this.grid != null)
        {
            value = this.grid.fit(value);
        }

        int existing = this.bins.containsKey(value) ? this.bins.get(value) : 0;
        this.bins.put(value, existing + count);
        return this;
    }

    /**
     * Builds a gridless copy whose keys are truncated to multiples of grid by integer division,
     * which rounds toward zero. With grid 5, key 7 goes to 5 and key -7 goes to -5, and counts
     * landing on one key are summed. A grid of 0 throws ArithmeticException.
     */
    public Histogram clone(int grid)
    {
        Histogram clone = new Histogram();
        for (java.util.Map.Entry<Integer, Integer> e : this.bins.entrySet())
        {
            clone.add((e.getKey() / grid) * grid, e.getValue());
        }

        return clone;
    }

    /**
     * Smallest key regardless of its count; an empty histogram gives Integer.MAX_VALUE.
     */
    public int min()
    {
        int value = Integer.MAX_VALUE;
        for (java.util.Map.Entry<Integer,Integer> e : this.bins.entrySet())
        {
            int sample = e.getKey();
            if (sample < value)
            {
                value = sample;
            }
        }
        return value;
    }

    /**
     * Drops the whole bin for sample, not a single occurrence; an absent sample changes nothing.
     */
    public Histogram remove(int sample)
    {
        this.bins.remove(sample);
        return this;
    }

    /**
     * Returns a new ascending copy of the keys, so callers can remove bins while iterating it.
     */
    public Set<Integer> samples()
    {
        return new TreeSet<>(this.bins.keySet());
    }

    /**
     * Largest key regardless of its count; an empty histogram gives Integer.MIN_VALUE.
     */
    public int max()
    {
        int value = Integer.MIN_VALUE;
        for (java.util.Map.Entry<Integer,Integer> e : this.bins.entrySet())
        {
            int sample = e.getKey();
            if (sample > value)
            {
                value = sample;
            }
        }
        return value;
    }

    public int mean()
    {
        int tot = 0;
        int count = 0;

        for (java.util.Map.Entry<Integer,Integer> e : this.bins.entrySet())
        {
            tot += e.getKey() * e.getValue();
            count += e.getValue();
        }

        // Weighted mean rounded half up by adding count / 2 before dividing. Samples 1 and 2 give
        // floorDiv(3 + 1, 2) = 2. An empty histogram gives 0.
        return count == 0
                ? 0
                : Math.floorDiv(tot + (count / 2), count); // rounded
    }

    /**
     * Returns a clone of this object without the lowest and highest {@code (fraction * (max - min + 1))} samples,
     * or this object itself if nothing would remain.
     */
    public Histogram compress(double fraction)
    {
        Histogram compressed = this.clone();
        int min = this.min();
        int max = this.max();
        // w is a share of the value range, not of the sample count. With min 0, max 99 and
        // fraction 0.1, w is 10, so mn is 10, mx is 89, and only samples 10 to 89 survive.
        double w = fraction * (max - min + 1);
        int mn = (int)Math.ceil(min + w);
        int mx = (int)Math.floor(max - w);

        Set<Integer> smp = this.samples();
        for (Integer s : smp.toArray(new Integer[0]))
        {
            if (s < mn || s > mx)
            {
                compressed.remove(s);
            }
        }

        // When nothing lies inside [mn, mx], this instance itself is returned, not a copy.
        return compressed.isEmpty() ? this : compressed;
    }

    /**
     * Tries to remove samples of the least and greatest frequency.<br>
     * If nothing would remain, returns {@link #compress(double)} (fraction) instead.
     * @param fraction Passed to {@link #compress(double)} if trimming cannot be performed
     * @return A clone of this object without the samples of the least and greatest frequency
     */
    public Histogram trim(double fraction)
    {
        Histogram trimmed = this.clone();
        // With counts {1:3, 2:5, 3:4, 4:5}, least() gives sample 1 (cl 3) and greatest() gives
        // sample 4 (cg 5). Every sample whose count is 3 or 5 is removed, leaving only sample 3.
        int cl = this.count(this.least());
        int cg = this.count(this.greatest());

        Set<Integer> smp = this.samples();
        for (Integer s : smp.toArray(new Integer[0]))
        {
            int c = this.count(s);
            if (c == cl || c == cg)
            {
                trimmed.remove(s);
            }
        }

        // If all samples share one count, every bin is removed, so trimming falls back to
        // compress.
        return trimmed.isEmpty() ? this.compress(fraction) : trimmed;
    }

    /**
     * Sample with the smallest count, ties going to the smaller sample; an empty histogram gives
     * Integer.MAX_VALUE.
     */
    public int least()
    {
        int sample = Integer.MAX_VALUE;
        int least = Integer.MAX_VALUE;

        for (java.util.Map.Entry<Integer,Integer> e : this.bins.entrySet())
        {
            int s = e.getKey();
            int c = e.getValue();
            if ((c < least)
             || (c == least && s < sample))
            {
                least = c;
                sample = s;
            }
        }

        return sample;
    }

    public int median()
    {
        Integer[] values = this.samples().toArray(new Integer[0]);
        // Middle distinct sample, not weighted by counts; with an even number of samples the upper
        // middle is taken. Samples {1, 5, 9, 20} give 9. Empty gives Integer.MAX_VALUE.
        return values.length > 0 ? values[values.length / 2] : Integer.MAX_VALUE;
    }

    /**
     * Sample with the largest count, ties going to the larger sample; an empty histogram gives 0.
     */
    public int greatest()
    {
        int sample = 0;
        int greatest = Integer.MIN_VALUE;

        for (java.util.Map.Entry<Integer,Integer> e : this.bins.entrySet())
        {
            int s = e.getKey();
            int c = e.getValue();
            if ((c > greatest)
             || (c == greatest && s > sample))
            {
                greatest = c;
                sample = s;
            }
        }

        return sample;
    }

    public int count(int sample)
    {
        return this.bins.containsKey(sample) ? this.bins.get(sample) : 0;
    }

    public int count()
    {
        int count = 0;
        for (java.util.Map.Entry<Integer, Integer> e : this.bins.entrySet())
        {
            count += e.getValue();
        }

        return count;
    }

    /**
     * Counts samples in the half-open range [min, max), so a sample equal to max is excluded.
     */
    public int count(int min, int max)
    {
        int count = 0;
        for (java.util.Map.Entry<Integer, Integer> e : this.bins.entrySet())
        {
            int s = e.getKey();
            if (s >= min && s < max)
            {
                count += e.getValue();
            }
        }

        return count;
    }

    public int percentile(double threshold)
    {
        int samplt = Integer.MAX_VALUE;
        // Walks ascending samples until the running count reaches ceil(threshold * total). With
        // counts {10:50, 20:45, 30:5} and threshold 0.95, the target is 95: 50 after sample 10, 95
        // after sample 20, so 20 is returned. An empty histogram gives Integer.MAX_VALUE.
        int thresh = (int)Math.ceil((threshold * (double)this.count()));

        int count = 0;
        for (Integer s : this.samples())
        {
            samplt = s;
            count += this.count(samplt);
            if (count >= thresh)
            {
                break;
            }
        }

        return samplt;
    }

    public double stdev()
    {
        int count = 0;
        int mean = 0;

        for (java.util.Map.Entry<Integer,Integer> e : this.bins.entrySet())
        {
            int value = e.getKey();
            int occurances = e.getValue();

            mean += value * occurances;
            count += occurances;
        }

        if (count == 0)
        {
            return 0D;
        }
        // Population standard deviation: the squared deviations are divided by count, not count -
        // 1.
        double tmpMean = mean / (double)count;

        double variance = 0;
        for (java.util.Map.Entry<Integer,Integer> e : this.bins.entrySet())
        {
            int value = e.getKey();
            variance += (e.getValue() * Math.pow((value - tmpMean), 2));
        }

        variance = variance / (double)count;
        // Variances that Numbers.approximatelyEqual treats as 0.0 give exactly 0.
        if(Numbers.approximatelyEqual(variance, 0.0))
        {
            return 0D;
        }

        return Math.sqrt(variance);
    }

    public DataTable summarize()
    {
        DataTable table = new DataTable();

        int row = 0;
        table.put(row, 0, "Count");
        table.put(row++, 1, this.count());
        table.put(row, 0, "Min");
        table.put(row++, 1, this.min());
        table.put(row, 0, "Max");
        table.put(row++, 1, this.max());
        table.put(row, 0, "Mean");
        table.put(row++, 1, this.mean());
        table.put(row, 0, "St. Dev.");
        table.put(row++, 1, this.stdev());
        table.put(row, 0, "Normal Max");
        // Reported as mean plus 2.5 standard deviations, rounded to an int.
        table.put(row++, 1, (int)Math.round(this.mean() + (this.stdev() * 2.5)));
        table.put(row, 0, "Median");
        table.put(row++, 1, this.median());
        table.put(row, 0, "95th percentile");
        table.put(row++, 1, this.percentile(0.95));
        {
            // Least and Greatest each take two rows. The first holds Sample and Count headers in
            // columns 1 and 2. The second holds the label, the sample and its count.
            int least = this.least();
            table.put(row, 1, "Sample");
            table.put(row++, 2, "Count");
            table.put(row, 0, "Least");
            table.put(row, 1, least);
            table.put(row++, 2, this.count(least));
        }
        {
            int greatest = this.greatest();
            table.put(row, 1, "Sample");
            table.put(row++, 2, "Count");
            table.put(row, 0, "Greatest");
            table.put(row, 1, greatest);
            table.put(row++, 2, this.count(greatest));
        }

        {
            Set<Integer> modes = this.modes();
            if (modes == null)
            {
                table.put(row, 0, "Modes");
                table.put(row++, 1, "None");
            }
            else
            {
                // The Modes label goes on the row below the headers, which is the row that then
                // gets the count in column 1 and the mode samples from column 2 onward.
                table.put(row + 1, 0, "Modes");
                table.put(row, 1, "Count");
                table.put(row++, 2, "Samples");
                int count = 0;
                int col = 2;
                for (Integer m : modes)
                {
                    table.put(row, col++, m);
                    // All modes share the top frequency, so the first mode's count stands for them
                    // all.
                    if (count <= 0)
                    {
                        count = this.count(m);
                    }
                }
                table.put(row, 1, count);
            }
        }

        return table;
    }

    //region modes()

    public Set<Integer> modes()
    {
        // Collects the samples with the highest count, in ascending order. any stays true only
        // while every sample seen has had the same count, so {1:2, 2:2} gives null. {1:1, 2:3,
        // 3:3} gives {2, 3}. An empty histogram or one with a single sample also gives null.
        Set<Integer> modes = new TreeSet<>();
        int count = 0;
        boolean any = true;
        for (Integer sample : this.samples())
        {
            int frequency = this.count(sample);
            if (frequency > count)
            {
                if (count > 0)
                {
                    any = false;
                }
                modes.clear();
                modes.add(sample);
                count = frequency;
            }
            else if (frequency == count)
            {
                modes.add(sample);
            }
            else
            {
                any = false;
            }
        }

        return (modes.isEmpty() || any) ? null : modes;
    }

    //endregion

    //region clone()

    @Override
    public Histogram clone()
    {
        // Grid 1 leaves every key unchanged.
        return this.clone(1);
    }

    //endregion

    /**
     * Creates a new instance of this Histogram that spans fewer than {@code desiredWidth} bins.
     * Bin widths are 1, 2 or 5 times an integer power of 10.
     * @return A clone (unchanged) if it already fits, otherwise a histogram expanded to fit
     */
    public Histogram fit(int desiredWidth)
    {
        int min = this.min();
        int max = this.max();
        // Everything sits in one bin, so no rebinning is needed.
        if (min == max)
        {
            return this.clone();
        }

        // Stays 1 when the range already fits within desiredWidth, giving an unchanged copy.
        int resolution = 1;
        int range = max - min + 1;
        if (range > desiredWidth)
        {
            int log = 1;
            do
            {
                switch (log % 3)
                {
                    default:
                    case 0: resolution = 1; break;
                    case 1: resolution = 2; break;
                    case 2: resolution = 5; break;
                }

                // log runs 1, 2, 3, 4, 5, 6, giving widths 2, 5, 10, 20, 50, 100 and so on. The
                // compound assignment casts the double product back to int.
                resolution *= Math.pow(10, log / 3);

                int tmpmn = (min / resolution) * resolution;
                // Counts bins between min and max, each truncated to the width. With min 0, max 95
                // and desiredWidth 20, width 5 gives (95 - 0) / 5 + 1 = 20 and width 10 gives 10,
                // so 10 is used.
                int nBins = (((max / resolution) * resolution) - tmpmn) / resolution + 1;
                // The first width that yields fewer than desiredWidth bins is used. If none does
                // before log reaches 26, the last width tried is kept.
                if (nBins < desiredWidth)
                {
                    break;
                }
            }
            while (++log < 26);
        }

        Histogram fittingCopy = new Histogram();
        for (java.util.Map.Entry<Integer, Integer> e : this.bins.entrySet())
        {
            fittingCopy.add((e.getKey() / resolution) * resolution, e.getValue());
        }

        return fittingCopy;
    }

    public DataTable toDataTable(String[] columnNames, boolean rotated)
    {
        DataTable table = new DataTable();

        int ro = 0;
        // When rotated, samples fill row 0 and counts fill row 1, one column per sample, with the
        // optional headers in column 0. Otherwise each sample gets its own row. Headers are
        // written only when at least two names are given.
        if (rotated)
        {
            if (columnNames != null && columnNames.length >= 2)
            {
                table.put(0, ro, columnNames[0]);
                table.put(1, ro++, columnNames[1]);
            }

            for (Integer i : this.samples())
            {
                table.put(0, ro, i);
                table.put(1, ro++, this.count(i));
            }
        }
        else
        {
            if (columnNames != null && columnNames.length >= 2)
            {
                table.put(ro, 0, columnNames[0]);
                table.put(ro++, 1, columnNames[1]);
            }

            for (Integer i : this.samples())
            {
                table.put(ro, 0, i);
                table.put(ro++, 1, this.count(i));
            }
        }

        return table;
    }

    public boolean isEmpty()
    {
        return this.bins.isEmpty();
    }

    /**
     * Maps a value to the key of the bin it belongs to.
     */
    public interface Grid
    {
        int fit(int value);
    }

    public static class LinearGrid implements Grid
    {
        private final int res;

        public LinearGrid(int res)
        {
            this.res = res;
        }

        @Override
        public int fit(int value)
        {
            // Truncates toward zero: with res 10, 37 maps to 30 and -37 to -30.
            return (value / res) * res;
        }
    }

    public static class LogarithmicGrid implements Grid
    {
        private final double radix;
        private final double ln;

        public LogarithmicGrid(double radix)
        {
            this.radix = radix;
            // Natural log of the radix, kept so fit can take logarithms in this base by division.
            this.ln = Math.log(radix);
        }

        @Override
        public int fit(int value)
        {
            // scale is the largest power of radix not above |value|, so radix 10 maps 347 to 300
            // and -347 to -300. Value 0 uses scale 1, so it maps to 0.
            int scale = value == 0 ? 1 : (int)Math.pow(this.radix, java.lang.Math.floor(java.lang.Math.log(java.lang.Math.abs(value)) / this.ln));
            return (value / scale) * scale;
        }
    }
}
