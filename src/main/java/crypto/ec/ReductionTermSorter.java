/*
 * Orders the middle exponents of a binary-field reduction polynomial into the fixed three-slot
 * array that EcCurveUtil passes to the curve constructor.
 */
package crypto.ec;

public abstract class ReductionTermSorter
{
    static int[] sortTerms(int[] terms)
    {

        int[] params = new int[3];

        // A single term yields {k, 0, 0}, because slots 1 and 2 keep their default zero.
        if (terms.length == 1)
        {
            params[0] = terms[0];

            return params;

        }
        else if (terms.length == 3)
        {
            // pentanomial: three middle terms to sort

        }
        else
        {
            // Any other length, including an empty array, is rejected.
            throw new IllegalArgumentException("Only Trinomials and pentanomials supported");
        }

        // Three terms are sorted ascending by picking the smallest first and then ordering the
        // other two. For {10, 2, 5} the middle branch sets 2, then 10 < 5 fails, giving {2, 5,
        // 10}.
        if ((terms[0] < terms[1]) && (terms[0] < terms[2]))
        {
            params[0] = terms[0];
            if (terms[1] < terms[2])
            {
                params[1] = terms[1];
                params[2] = terms[2];
            }
            else
            {
                params[1] = terms[2];
                params[2] = terms[1];
            }
        }
        else if (terms[1] < terms[2])
        {
            params[0] = terms[1];
            if (terms[0] < terms[2])
            {
                params[1] = terms[0];
                params[2] = terms[2];
            }
            else
            {
                params[1] = terms[2];
                params[2] = terms[0];
            }
        }
        else
        {
            params[0] = terms[2];
            if (terms[0] < terms[1])
            {

                params[1] = terms[0];
                params[2] = terms[1];
            }
            else
            {
                params[1] = terms[1];
                params[2] = terms[0];
            }
        }

        return params;
    }
}
