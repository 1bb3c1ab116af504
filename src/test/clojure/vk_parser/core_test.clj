;; Tests vk-parser.core end to end by writing a made-up comment page, running -main on it through
;; standard input, and reading back the JSON it writes. The other tests call get-text, dump-csv and
;; quick-print directly.
(ns vk-parser.core-test
  (:require [clojure.test :refer [deftest is testing]]
            [clojure.java.io :as io]
            [cheshire.core :as json]
            [vk-parser.core :as core]))

(defn- comment-div
  "One comment div as single-comment reads it; body-html goes inside the body element."
  [name time body-html]
  ;; The nesting depth has to match what single-comment reads. A nil time leaves out the time span
  ;; entirely, because str renders nil as nothing.
  (str "<div><svg><image xlink:href=\"" name ".png\"></image></svg>"
       "<div><div><div><div><div><div><div>"
       "<a href=\"/" name "\"><span><b>" name "</b></span></a>"
       (when time (str "<span role=\"button\">" time "</span>"))
       "<div><div><div><p>" body-html "</p></div></div></div>"
       "</div></div></div></div></div></div></div></div>"))

(defn- run-main
  "Feeds a one-line page of the given divs to -main and returns the JSON it wrote."
  [& divs]
  (let [page (io/file "target/page.html")
        out (io/file (str (System/getProperty "user.dir") "/targetpage.html.json"))]
    (spit page (str "<html><body>" (apply str divs) "</body></html>"))
    ;; -main reads the page path from standard input, so the path is fed in as one line.
    (with-in-str "target/page.html\n" (core/-main))
    (try (json/parse-string (slurp out) true)
         ;; The finally block deletes both files even when parsing throws.
         (finally (io/delete-file out) (io/delete-file page)))))

(deftest main-writes-json-of-timed-comments
  (is (= [{:img "Ann.png" :name "Ann" :comment-time "2h" :comment-body "Hello"}
          {:img "Bob.png" :name "Bob" :comment-time "1h" :comment-body "Hi there"}]
         (run-main (comment-div "Ann" "2h" "Hello")
                   (comment-div "Bob" "1h" "Hi there")
                   ;; Cid has no time, so three divs yield only two entries.
                   (comment-div "Cid" nil "No time")))))

(deftest comment-rules
  (testing "an emoji node becomes its alt text"
    (is (= "Nice 😀" (:comment-body (first (run-main (comment-div "Ann" "2h" "Nice<span><img alt=\"😀\"></span>")))))))
  (testing "a comment with an empty body is dropped"
    (is (= [] (run-main (comment-div "Ann" "2h" ""))))))

(deftest get-text-reads-name-time-comment-and-url
  (is (= [{:name "Ann" :time "10:00" :comment "Hello"
           :profile-url "https://vk.com/wall1?comment_id=5"
           :text ["Ann" "x" "y" "10:00" "Hello"]}]
         ;; The nested vector is flattened into :text, while the trailing map supplies
         ;; :profile-url.
         (core/get-text [["Ann" ["x" "y"] "10:00" "Hello" {:href "https://vk.com/wall1?comment_id=5"}]]))))

(deftest dump-csv-writes-utf-8
  (let [f (io/file "target/rows.csv")]
    (core/dump-csv f [["name" "текст"] ["a,b" "😀"]])
    ;; The field containing a comma comes back quoted.
    (is (= "name,текст\n\"a,b\",😀\n" (slurp f :encoding "UTF-8")))
    (io/delete-file f)))

(deftest quick-print-prints-and-returns
  (is (= "{:a 1}\n" (with-out-str (is (= {:a 1} (core/quick-print {:a 1})))))))
