;; Converts a saved HTML page of comments into JSON. -main reads a file path and parses the file
;; with hickory. run-through-comments then maps single-comment over each div directly under body
;; and keeps only entries with a time and a non-empty body, and the result is written out as JSON.
;; single-comment walks into each div by a fixed nesting path, so a change in the page's markup
;; changes what it finds. one-comment and get-text work on already-parsed nested data and are not
;; called by -main.
(ns vk-parser.core
  (:require [net.cgrand.enlive-html :as enlive]
            [hickory.core :as h]
            [hickory.zip :as zip]
            [hickory.select :as s]
            [hickory.render :as render]
            [me.raynes.fs :as fs]
            [cheshire.core :refer [generate-string]]
            [clojure.data.csv :as csv]
            [clojure.string :as str]
            [clojure.pprint :refer [pprint]]
            [clojure.java.io :as io])
  (:use [com.rpl.specter])
  (:gen-class :name vk_parser.core))

(defn one-comment
  [comment]
  ;; Nested maps are emptied first so that only the strings remain. The name, time and text are
  ;; then read from positions 0, 3 and 4 of that string list.
  (let [[n _ _ t c :as text] (select [ALL (walker string?)] (transform [ALL (walker map?)] empty comment))
        profile-url (first (select [ALL (walker #(and (string? %) (.startsWith % "htt") (.contains % "comment_id")))] comment))]
    {:name n
     :time t
     :comment c
     :profile-url profile-url
     :text text}))

(defn get-text
  [file]
  (mapv one-comment file))

(defn process-comment-body
  [body]
  (if (and (= 1 (count (:content body))) (string? (first (:content body))))
    (first (:content body))
    ;; Strings get a trailing space and other nodes are replaced by their first child's alt text,
    ;; then the joined result is trimmed. A nil body yields "".
    (:content (update body :content (fn [content] (str/trim (apply str (interpose "" (mapv (fn [item] (if (string? item)
                                                                                    (str item " ")
                                                                                    (select-one [:content FIRST :attrs :alt] item)))
                                                                                  content)))))))))

(defn single-comment
  [comment]
    (let [;; user profile photo
          image (:xlink:href (:attrs (first (s/select (s/attr :xlink:href) comment))))
          ;; user profile link
          _ (:href (:attrs (first (s/select (s/attr :href #(str/starts-with? % "https://www.facebook.com/")) comment))))
          ;; block that contains all the info of the comment
          comment-block (first (select [:content (nthpath 1) :content FIRST :content FIRST :content FIRST :content FIRST :content FIRST :content FIRST] comment))
          ;; comment time
          comment-time (first (:content (first (s/select (s/attr :role #(= "button" %)) comment-block))))
          ;; author name
          comment-name (first (:content (first (:content (first (:content (first (s/select (s/tag :a) comment-block))))))))
          ;; comment body
          comment-body (first (select-one [:content LAST :content FIRST :content FIRST :content] comment-block))
          _ (s/select (s/attr :role #(= "link" %)) comment)]
      {:img image
       :name comment-name
       :comment-time comment-time
       :comment-body (process-comment-body comment-body)}))

(defn run-through-comments
  [hickory-file]
  (filterv
    (fn [{:keys [comment-time comment-body] :as comment}]
      ;; Drops comments whose body came back empty or whose time lookup found no role=button
      ;; element.
      (and (not-empty comment-body) (= 4 (count (vals comment))) (not (nil? comment-time))))
    (mapv single-comment (s/select (s/child (s/tag :body)
                         (s/tag :div)) hickory-file))))

(defn dump-csv
  [path csv]
  (with-open [writer (io/writer path :encoding "UTF-8")]
    (csv/write-csv writer csv)))

(defn quick-print
  [o]
  (pprint o)
  o)

(defn -main
  "I don't do a whole lot ... yet."
  [& args]
  ;; Loops until end of input. A bad path makes slurp throw, which ends the loop.
  (loop []
    (do
      (println "Path to comment file:")
      (flush)
      (when-let [line (read-line)]
        ;; Slashes are stripped from the given path, so "in/page.html" is written as
        ;; "inpage.html.json" in the working directory.
        (spit (str fs/*cwd* "/" (str/replace line #"/" "") ".json")
              (generate-string (run-through-comments (h/as-hickory (h/parse (slurp line))))))
        (println "Done!")
        (recur)))))
